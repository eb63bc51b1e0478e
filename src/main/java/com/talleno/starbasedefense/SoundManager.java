/*
 * Loads sound clips into a SoundPool under caller-chosen index keys and plays them by index at the
 * current music-stream volume. initSounds must run first, since it creates the pool, the index map
 * and the audio service handle that every other method uses. Sounds are then registered with
 * addSound before playSound or playLoopedSound look them up by index.
 */
package com.talleno.starbasedefense;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.talleno.starbasedefense.data.Options;

import java.util.HashMap;

public class SoundManager 
{
    private SoundPool soundPool;
    /**
     * Maps each caller index to the sample ID returned by SoundPool.load; adding the same index
     * again replaces the earlier ID.
     */
    private HashMap<Integer, Integer> soundPoolMap;
    private AudioManager audioManager;
    private Context context;
    
    
	public void initSounds(Context theContext) 
    { 
         context = theContext; 
         // At most 4 streams from this pool play at once, all on the music stream.
         soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0); 
         soundPoolMap = new HashMap<Integer, Integer>();
         audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE); 
    } 

    public void addSound(int Index,int SoundID) 
   { 
        soundPoolMap.put(Index, soundPool.load(context, SoundID, 1)); 
    } 
    
    public void addSound(int Index,String SoundFilePath) 
    { 
         soundPoolMap.put(Index, soundPool.load(SoundFilePath, 1)); 
    } 
    
    
    public void addSound(int Index,AssetFileDescriptor afd) 
    { 
         soundPoolMap.put(Index, soundPool.load(afd, 1)); 
    } 

    public void playSound(int index) 
    { 
    	if (Options.SOUND_ENABLED)
    	{
	          float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	          // An index never passed to addSound makes the map return null, which throws when
	          // unboxed to int.
	          soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, 0, 1f); 
    	}
    } 

    public int playLoopedSound(int index) 
    { 
    	if (Options.SOUND_ENABLED)
    	{	
	          float streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); 
	          // A loop count of -1 repeats the sound until stopSound is given the returned stream ID.
	          return soundPool.play(soundPoolMap.get(index), streamVolume, streamVolume, 1, -1, 1f); 
    	}
    	// Zero is returned in place of a stream ID when sound is off.
    	return 0;
    } 

    public void stopSound(int streamID) 
    { 
    	soundPool.stop(streamID);
    } 

    public void release() 
    { 
            soundPool.release();   
    } 
}
