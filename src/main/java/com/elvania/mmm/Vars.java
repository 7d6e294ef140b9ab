/*
 * Shared constants: the storage folder name, the stream address built from a base address, and the
 * saved file name.
 */
package com.elvania.mmm;

public class Vars {

    static String DIR = "MRITYUNJAYA";
    static String domain = "https://www.audio-host.example";
    static String chalisa_link = domain + "/elvania/mmm/Maha-Mrityunjay-Mantra.mp3";
    static String save_name = "Maha-Mrityunjay-Mantra.mp3";
}
