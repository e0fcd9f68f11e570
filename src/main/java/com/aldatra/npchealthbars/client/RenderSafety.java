/*
 * Loads client render settings once from a properties file in the config folder, writing a file of
 * defaults when none exists, and every getter triggers that load first. pushGlGuard and popGlGuard
 * save and restore the full GL attribute state around rendering, but only while shaderSafe is on.
 */
package com.aldatra.npchealthbars.client;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import org.lwjgl.opengl.GL11;

/**
 * Client render settings read from the client properties file, plus a GL attribute guard that is active while
 * Shader Safe is enabled.
 */
public final class RenderSafety {
    /**
     * LOCK together with the volatile loaded flag gives double-checked loading: fields written
     * before loaded becomes true are visible to any thread that reads it as true.
     */
    private static final Object LOCK = new Object();
    private static volatile boolean loaded;
        private static boolean shaderSafe = true, shaderSafeEmissive = false,highHpEnabled=true,recentDamageMarker=true;
        private static int highHpSegmentHealth=1000,highHpMaxSegments=20;

    private RenderSafety() {}

    private static void load(){
        if(loaded) return;
        synchronized(LOCK){
            // The second check, inside the lock, stops a thread that was waiting on the lock from
            // loading again.
            if(loaded) return;
            Properties p=new Properties(); File dir=new File("config"), file=new File(dir,"CNPC-Health-Bars-Addon-client.properties");
            // Any read or write failure is swallowed; the properties then hold whatever was
            // loaded, and missing keys take their defaults below.
            try{
                if(file.isFile()) { FileInputStream in=new FileInputStream(file); try{p.load(in);}finally{in.close();} }
                else {
                    if(!dir.exists()) dir.mkdirs();
                    p.setProperty("shaderSafe","true"); p.setProperty("shaderSafeEmissive","false"); p.setProperty("highHpEnabled","true");
                    p.setProperty("highHpSegmentHealth","1000"); p.setProperty("highHpMaxSegments","20");
                    p.setProperty("recentDamageMarker","true");
                    FileOutputStream out=new FileOutputStream(file); try{ p.store(out,"CNPC+ Health Bars Addon client settings\nshaderSafe: forces opaque bar background and stricter GL state isolation\nshaderSafeEmissive: allow emissive frame pass while Shader Safe is enabled\nhighHpSegmentHealth: HP represented by one boss-bar segment\nhighHpMaxSegments: maximum visible separators"); }finally{out.close();}
                }
            } catch(Throwable ignored){}
            shaderSafe = bool(p,"shaderSafe",true);
            shaderSafeEmissive=bool(p,"shaderSafeEmissive",false); highHpEnabled=bool(p,"highHpEnabled",true);
            recentDamageMarker=bool(p,"recentDamageMarker",true); highHpSegmentHealth=integer(p,"highHpSegmentHealth",1000,50,100000000); highHpMaxSegments=integer(p,"highHpMaxSegments",20,2,40);
            // Set even if reading failed, so the file is read at most once per run and later edits
            // take effect only after a restart.
            loaded = true;
        }
    }

    /**
     * A missing key gives the default; any text other than "true", ignoring case, gives false.
     */
    private static boolean bool(Properties p,String key,boolean def){ String v=p.getProperty(key); return v==null?def:Boolean.parseBoolean(v.trim()); }
    /**
     * Values are clamped to [min, max], e.g. a segment health of 10 becomes 50; text that cannot
     * be parsed returns the default without clamping.
     */
    private static int integer(Properties p,String key,int def,int min,int max){ try{return Math.max(min,Math.min(max,Integer.parseInt(p.getProperty(key,String.valueOf(def)).trim())));}catch(Throwable ignored){return def;} }

    public static boolean shaderSafe() { load(); return shaderSafe; }

    /** Backgrounds are fully opaque while Shader Safe is enabled. */
    public static float backgroundAlpha(float neutral){ load(); return shaderSafe ? 1.0F : neutral; }

    /** Emissive rendering is off under Shader Safe unless shaderSafeEmissive is set. */
    public static boolean emissiveEnabled(){ load(); return !shaderSafe || shaderSafeEmissive; }
    public static float emissiveAlpha(float requested){ return emissiveEnabled()?requested:0.0F; }

    public static boolean highHpEnabled(){ load(); return highHpEnabled; }
    public static int highHpSegmentHealth(){ load(); return highHpSegmentHealth; }
    public static int highHpMaxSegments(){ load(); return highHpMaxSegments; }
    /** Client-only presentation switch. */
    public static boolean recentDamageMarker(){ load(); return recentDamageMarker; }

    /**
     * Must be paired with popGlGuard; both test the same shaderSafe value, which stays fixed after
     * loading, so each push is matched by a pop.
     */
    public static void pushGlGuard() {
        load();
        if (!shaderSafe) return;
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
    }

    public static void popGlGuard() {
        load();
        if (!shaderSafe) return;
        try {
            // Reset color and depth mask before restoring the saved attribute state.
            GL11.glColor4f(1F, 1F, 1F, 1F);
            GL11.glDepthMask(true);
        } finally {
            GL11.glPopAttrib();
        }
    }
}
