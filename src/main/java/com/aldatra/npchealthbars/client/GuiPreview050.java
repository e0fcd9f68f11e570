/*
 * Previews a health bar with an optional shield strip, using colors and a style taken from the
 * passed config. Buttons move target health and shield in steps of 20 within 0 to 100. Each frame,
 * update eases the shown values toward those targets and lets a damage trail lag behind falling
 * health, then the bar, fills and text are drawn. Every color comes from whichever of three config
 * types config is, or from a fixed default. The style falls back to the NPC state found from the
 * parent screen.
 */
package com.aldatra.npchealthbars.client;

import com.aldatra.npchealthbars.FactionBarConfig;
import com.aldatra.npchealthbars.NpcBarColorConfig;
import com.aldatra.npchealthbars.NpcBossBarConfig;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiButton;
import net.minecraft.client.gui.GuiScreen;

import noppes.npcs.client.gui.util.GuiNpcButton;
import noppes.npcs.client.gui.util.GuiNpcLabel;
import noppes.npcs.client.gui.util.SubGuiInterface;

import org.lwjgl.opengl.GL11;

public final class GuiPreview050 extends SubGuiInterface {
    private final Object sourceGui;
    private final String type;
    private final Object config;
    /**
     * Whether the shield strip and shield text are drawn; flipped by button 14.
     */
    private boolean shield;
    /**
     * All values use a 0 to 100 scale: hp is the shown value eased toward hpTarget, and trail
     * trails hp downward and is drawn in the damage color.
     */
    private float hp = 100f, hpTarget = 100f, trail = 100f;
    private float sh = 100f, shTarget = 100f, shTrail = 100f;
    /**
     * Time of the previous update, used to work out the frame delta.
     */
    private long last = System.currentTimeMillis();

    public GuiPreview050(Object parentGui, String type, Object config) {
        // parentGui is cast to GuiScreen, so any other type throws ClassCastException; a null type
        // becomes "faction".
        this.parent = (GuiScreen)parentGui; this.sourceGui=parentGui; this.type=type==null?"faction":type; this.config=config;
        this.xSize=360; this.ySize=190; this.closeOnEsc=true; this.setBackground("menubg.png");
    }
    @Override public void func_73866_w_() {
        super.func_73866_w_();
        this.addLabel(new GuiNpcLabel(900,"Health Bar Preview",this.guiLeft+14,this.guiTop+12,0xF0F0F0));
        this.addLabel(new GuiNpcLabel(901,subtitle(),this.guiLeft+14,this.guiTop+29,0xA8A8A8));
        this.addButton(new GuiNpcButton(10,this.guiLeft+16,this.guiTop+116,72,20,"Damage")); this.addButton(new GuiNpcButton(11,this.guiLeft+94,this.guiTop+116,72,20,"Heal"));
        this.addButton(new GuiNpcButton(12,this.guiLeft+172,this.guiTop+116,80,20,"- Shield")); this.addButton(new GuiNpcButton(13,this.guiLeft+258,this.guiTop+116,86,20,"+ Shield"));
        // The toggle label is read from shield when the button is built, which is why case 14
        // re-runs this method.
        this.addButton(new GuiNpcButton(14,this.guiLeft+16,this.guiTop+144,106,20,this.shield?"Shield: ON":"Shield: OFF")); this.addButton(new GuiNpcButton(15,this.guiLeft+128,this.guiTop+144,94,20,"Reset")); this.addButton(new GuiNpcButton(16,this.guiLeft+228,this.guiTop+144,116,20,"Done"));
    }
    public void buttonEvent(GuiButton b) {
        if (b == null) return;
        switch(b.field_146127_k){
            // One press moves the target by 20, clamped, so from 100 five Damage presses reach 0.
            case 10: hpTarget=Math.max(0f,hpTarget-20f); break;
            case 11: hpTarget=Math.min(100f,hpTarget+20f); break;
            case 12: shTarget=Math.max(0f,shTarget-20f); break;
            case 13: shTarget=Math.min(100f,shTarget+20f); break;
            // Re-running initialization adds the toggle button again with its new label.
            case 14: shield=!shield; this.func_73866_w_(); break;
            // Reset sets shown, target and trail values at once, so no easing plays.
            case 15: hp=hpTarget=trail=100f; sh=shTarget=shTrail=100f; break;
            case 16: this.close(); break;
        }
    }
    @Override public void func_73863_a(int mx,int my,float p) {
        super.func_73863_a(mx,my,p); update();
        // The bar is 44 px narrower than the panel, 316 px wide for xSize 360, and 28 px tall.
        int x=this.guiLeft+22,y=this.guiTop+58,bw=this.xSize-44,bh=28,primary=primary(),damage=damage(),background=background(),border=border(),shieldRgb=shieldColor();
        drawRoundedBar(x,y,bw,bh,background,border,style()==FactionBarConfig.STYLE_MODERN);
        // The inner area is inset 4 px, and widths are percentages of iw, rounded and clamped;
        // with iw 308 and hp 50, hpW is 154.
        int ix=x+4,iy=y+4,iw=bw-8,ih=bh-8,trW=Math.max(0,Math.min(iw,Math.round(iw*trail/100f))),hpW=Math.max(0,Math.min(iw,Math.round(iw*hp/100f)));
        // The trail is drawn first and only where it passes hp, so the health fill covers the
        // overlap.
        if(trW>hpW) rect(ix,iy,ix+trW,iy+ih,damage);
        if(hpW>0) rect(ix,iy,ix+hpW,iy+ih,primary);
        // The shield shows as a 3 px strip along the top of the inner area.
        if(shield){int shW=Math.max(0,Math.min(iw,Math.round(iw*sh/100f))); if(shW>0) rect(ix,iy,ix+shW,iy+3,shieldRgb);}
        FontRenderer fr=this.getFontRenderer();
        // The percentage is centered over the bar, and a plain summary line sits below it.
        if(fr!=null){String s=Math.round(hp)+"%"; fr.func_78276_b(s,x+bw/2-fr.func_78256_a(s)/2,y+10,HpTextColorSupport050.textColor(config)); fr.func_78276_b(shield?"HP "+Math.round(hp)+"%   Shield "+Math.round(sh)+"%":"HP "+Math.round(hp)+"%",this.guiLeft+22,this.guiTop+94,0xBFBFBF);}
    }
    /**
     * dt is clamped to 5 to 50 ms so a long pause cannot jump the values. Per frame hp and sh
     * close dt*8 of their gap, 40% at 50 ms, while a higher trail closes dt*3, 15%, and a trail at
     * or below hp snaps to it.
     */
    private void update(){long n=System.currentTimeMillis();float dt=Math.min(.05f,Math.max(.005f,(n-last)/1000f));last=n;hp+=(hpTarget-hp)*Math.min(1f,dt*8f);sh+=(shTarget-sh)*Math.min(1f,dt*8f);if(trail>hp)trail+=(hp-trail)*Math.min(1f,dt*3f);else trail=hp;if(shTrail>sh)shTrail+=(sh-shTrail)*Math.min(1f,dt*3f);else shTrail=sh;}
    public void save() {}
    /**
     * Any type other than "boss" or "npc" shows the faction title.
     */
    private String subtitle(){return"boss".equals(type)?"Custom Boss Bar":"npc".equals(type)?"NPC Colors":"Faction Health Bar";}
    /**
     * Faction and boss configs hold a style; otherwise the NPC is found from the source screen and
     * its shared state's world config is read, giving 1 when the NPC, state or config is missing
     * or anything throws.
     */
    private int style(){ if(config instanceof FactionBarConfig)return((FactionBarConfig)config).style; if(config instanceof NpcBossBarConfig)return((NpcBossBarConfig)config).style; try{Object npc=Reflect049.findNpc(sourceGui);if(npc==null)return 1;ClientHealthBarModes.NpcState st=ClientHealthBarModes.getStateShared(Reflect049.entityId(npc));return st!=null&&st.worldConfig!=null?st.worldConfig.style:1;}catch(Throwable ignored){return 1;}}
    /**
     * Each color getter checks the same three config types in this order and returns its fixed
     * default for anything else, null included.
     */
    private int primary(){ if(config instanceof FactionBarConfig)return((FactionBarConfig)config).primaryColor; if(config instanceof NpcBossBarConfig)return((NpcBossBarConfig)config).primaryColor; if(config instanceof NpcBarColorConfig)return((NpcBarColorConfig)config).primaryColor; return 0x63C878;}
    private int damage(){ if(config instanceof FactionBarConfig)return((FactionBarConfig)config).damageColor; if(config instanceof NpcBossBarConfig)return((NpcBossBarConfig)config).damageColor; if(config instanceof NpcBarColorConfig)return((NpcBarColorConfig)config).damageColor; return 0xE7D7A0;}
    private int background(){ if(config instanceof FactionBarConfig)return((FactionBarConfig)config).backgroundColor; if(config instanceof NpcBossBarConfig)return((NpcBossBarConfig)config).backgroundColor; if(config instanceof NpcBarColorConfig)return((NpcBarColorConfig)config).backgroundColor; return 0x1A1A1A;}
    private int border(){ if(config instanceof FactionBarConfig)return((FactionBarConfig)config).borderColor; if(config instanceof NpcBossBarConfig)return((NpcBossBarConfig)config).borderColor; if(config instanceof NpcBarColorConfig)return((NpcBarColorConfig)config).borderColor; return 0x101010;}
    private int shieldColor(){ if(config instanceof FactionBarConfig)return((FactionBarConfig)config).shieldColor; if(config instanceof NpcBossBarConfig)return((NpcBossBarConfig)config).shieldColor; if(config instanceof NpcBarColorConfig)return((NpcBarColorConfig)config).shieldColor; return 0x55B8FF;}
    // Border frame with an inset fill; rounded adds small end caps on both sides.
    private static void drawRoundedBar(int x,int y,int w,int h,int fill,int edge,boolean rounded){
        // The edge fills the whole rectangle and the fill is inset 3 px, leaving a 3 px border.
        rect(x,y,x+w,y+h,edge); rect(x+3,y+3,x+w-3,y+h-3,fill);
        if(rounded){rect(x-2,y+5,x,y+h-5,edge); rect(x-1,y+3,x+1,y+h-3,edge); rect(x+w,y+5,x+w+2,y+h-5,edge); rect(x+w-1,y+3,x+w+1,y+h-3,edge);}
    }
    private static void rect(int x1,int y1,int x2,int y2,int rgb){
        // The top byte of rgb is ignored; quads are always drawn opaque.
        float r=((rgb>>16)&255)/255f,g=((rgb>>8)&255)/255f,bl=(rgb&255)/255f;
        // Texturing is turned off so the quad takes the flat color; white and texturing are
        // restored afterward so later drawing is not tinted.
        GL11.glDisable(GL11.GL_TEXTURE_2D); GL11.glColor4f(r,g,bl,1f);
        GL11.glBegin(GL11.GL_QUADS); GL11.glVertex3f(x1,y2,0f); GL11.glVertex3f(x2,y2,0f); GL11.glVertex3f(x2,y1,0f); GL11.glVertex3f(x1,y1,0f); GL11.glEnd();
        GL11.glColor4f(1f,1f,1f,1f); GL11.glEnable(GL11.GL_TEXTURE_2D);
    }
}
