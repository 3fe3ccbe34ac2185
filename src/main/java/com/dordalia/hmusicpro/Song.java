/*
 * Pairs a track's stream URL with its title in the list.
 */
package com.dordalia.hmusicpro;

public class Song {
    public String Path;
    public String Titles;


    public Song(String Path, String Titles) {

        this.Path = Path;
        this.Titles = Titles;
    }
}
