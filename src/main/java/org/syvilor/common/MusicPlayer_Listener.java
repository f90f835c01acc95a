/*
 * Callback that receives the integer index of the song being played.
 */
package org.syvilor.common;

public interface MusicPlayer_Listener {
	public void getPlayingSongIndex(int index);
}
