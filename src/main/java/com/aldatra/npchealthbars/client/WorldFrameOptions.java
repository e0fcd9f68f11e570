/*
 * Converts between frame names and the numeric frame ids 0 to 2, accepting several aliases when
 * parsing.
 */
package com.aldatra.npchealthbars.client;

/**
 * Maps frame names to frame ids: 0 is no frame, 1 is Vanilla+, 2 is Astral.
 */
public final class WorldFrameOptions {
    private static final String[] NAMES = {"None", "Vanilla+", "Astral"};
    private WorldFrameOptions() {}
    public static String[] uiNames(){ return NAMES; }
    public static byte parse(String value){
        // Case and separators are normalised first, e.g. "vanilla+" becomes "VANILLAP" and "No
        // Frame" becomes "NO_FRAME".
        if(value==null) return -1; String v=value.trim().toUpperCase().replace('-','_').replace('+','P').replace(' ','_');
        if(v.equals("NONE")||v.equals("OFF")||v.equals("NO_FRAME")) return 0;
        if(v.equals("VANILLAP")||v.equals("VANILLA_PLUS")||v.equals("VANILLA")) return 1;
        if(v.equals("ASTRAL")||v.equals("CELESTIAL")||v.equals("ARCANE")||v.equals("ORNATE")||v.equals("RPG")) return 2;
        return -1; // unknown names
    }
    /**
     * Id 4 also maps to ASTRAL, and any other unknown id returns null.
     */
    public static String apiName(int frameId){ if(frameId==0) return "NONE"; if(frameId==1) return "VANILLA+"; if(frameId==2 || frameId==4) return "ASTRAL"; return null; }
}
