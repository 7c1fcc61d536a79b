/*
 * Runs a small top-down exploration game on Processing. Setup loads the per-world tile maps,
 * images, font and sounds, then places the player. Each draw frame starts and stops music, then
 * sends the input flags to the title menu, the pause menu or the player's update and display. It
 * also runs a fade into the next world or the ending fade, and masks everything outside a centered
 * 1000x1000 view. Key and mouse callbacks only set boolean flags, which the menus clear once they
 * have used them. Positions map onto 1000-unit cells of a 100x100 grid per world, and a cell value
 * of 0 cannot be walked on.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;
import processing.sound.Sound;
import processing.sound.SoundFile;

public class yume_nikki_jam_7 extends PApplet {










PFont font;

/**
 * Each size is the highest file index, since every array is allocated at size+1. For example 11
 * gives imageList 12 slots, loading img0 to img11.
 */
int imageListSize = 11;
int backgroundListSize = 17;
int worlds = 3;
int soundListSize = 8;
int songListSize = 2;
boolean pausemenu = true;

public void setup() {
  surface.setResizable(true);
  // Centers the initial 1000x1000 window on the display.
  surface.setLocation(displayWidth/2-500, displayHeight/2-500);
  load();
  imageLoading();
  instanceLoading();
  fontLoading();
  soundLoading();
}

public void instanceLoading() {
  // 7500,5810 falls in map cell (7,5); turn() resets to the same point on entering a new world.
  player = new player(7500, 5810);
}
boolean right, left, up, down, Q, E, typing, backspace, enter, shift, escape;
public void keyPressed() {
  switch(key) {
    case 'd': case 'D': right = true;  break;
    case 'a': case 'A': left = true;   break;
    case 'w': case 'W': up = true;     break;
    case 's': case 'S': down = true;   break;
    case 'q': case 'Q': Q = true;     break;
    case 'e': case 'E': E = true;     break;
    case BACKSPACE:     backspace = true; break;
    case ENTER:         enter = true;     break;
    case SHIFT:         shift = true;     break;
    case ESC:           escape = true;    break;
  }
  // keep ESC from closing the sketch
  if(pausemenu) {
    // Setting key to 0 stops Processing from closing the sketch on ESC, while the escape flag set
    // above still reaches draw.
    if(key == ESC) {
      key = 0;
    }
  }
  typing = true;
}

public void keyReleased() {
  switch(key) {
    case 'd': case 'D': right = false; break;
    case 'a': case 'A': left = false;  break;
    case 'w': case 'W': up = false;    break;
    case 's': case 'S': down = false;  break;
    case 'q': case 'Q': Q = false;     break;
    case 'e': case 'E': E = false;     break;
    case BACKSPACE: backspace = false; break;
    case ENTER:     enter = false;     break;
    case SHIFT:     shift = false;     break;
    case ESC:       escape = false;    break;
  }
  typing = false;
}
boolean m1, m2;
public void mousePressed() {
  if(mouseButton == LEFT) m1 = true;
  if(mouseButton == RIGHT) m2 = true;
}

public void mouseReleased() {
  if(mouseButton == LEFT) m1 = false;
  if(mouseButton == RIGHT) m2 = false;
}

/**
 * Uses strict comparisons, so a point exactly on an edge is outside: x=7000 against a box starting
 * at 7000 returns false.
 */
public boolean hitbox(int x, int y, int w, int h, int xx, int yy) {
  return xx > x && xx < w + x && yy > y && yy < h + y;
}
/**
 * Paints black bands above, below, left and right of the centered 1000x1000 square, hiding
 * whatever the resizable window shows beyond it.
 */
public void sideBars() {
  fill(0);
  rect(width/2-500, 0, width/2+500, height/2-500);
  rect(width/2-500, height/2+500, width/2+500, height);
  rect(0, 0, width/2-500, height);
  rect(width/2+500, 0, width, height);
}











boolean smallWindow;
public void windowSize() {
  // Clearing Q right after toggling makes a held key switch the size once rather than every frame.
  if(Q) smallWindow = !smallWindow;
  if(Q) Q = false;
  if(smallWindow) surface.setSize(500, 500);
  if(smallWindow) surface.setLocation(displayWidth/2-250, displayHeight/2-250);
  if(!smallWindow) surface.setSize(displayWidth, displayHeight);
}
int time = 0;
/**
 * Cycles 0 to 59; the menus draw their selection brackets only while time is above 30, so they
 * blink.
 */
public void time() {
  time++;
  if(time == 60) time = 0;
}

float amp = 0.05f;
/**
 * Held left/right changes volume by 0.01 per frame, clamped to 0..1, and applies it globally
 * through Sound.
 */
public void volume() {
  if(left) amp-=0.01f;
  if(right) amp+=0.01f;
  amp = constrain(amp, 0, 1);
  volume.volume(amp);
}
PImage[] imageList = new PImage[imageListSize+1];
PImage[] backgroundList = new PImage[backgroundListSize+1];
public void imageLoading() {
  for (int i=0; i<imageList.length; i++) {
    imageList[i] = loadImage("img" + i +".png");
  }
  for (int i=0; i<backgroundList.length; i++) {
    backgroundList[i] = loadImage("background" + i +".png");
  }
  imageMode(CENTER);
}
public void fontLoading() {
  font = createFont("font.ttf", 128);
  textFont(font);
  textSize(100);
  textAlign(CENTER);
}

SoundFile[] soundList = new SoundFile[soundListSize+1];
SoundFile[] songList = new SoundFile[songListSize+1];
Sound volume;
public void soundLoading() {
  for (int i=0; i<soundList.length; i++) {
    soundList[i] = new SoundFile(this, "SOUND" + i +".wav");
  }
  for (int i=0; i<songList.length; i++) {
    songList[i] = new SoundFile(this, "SONG"+i+".wav");
  }
  volume = new Sound(this);
  volume.volume(amp);
}

/**
 * Indexed [cellX][cellY][world]; each line of leveldataN.txt reads "x,y,value" and sets one cell,
 * and unlisted cells stay 0.
 */
int[][][] map = new int[100][100][worlds];
public void load() {
  for(int ii=0; ii<worlds; ii++) {
    String leveldata[] = loadStrings("leveldata"+ii+".txt");
    for(int i = 0; i < leveldata.length; i++) {
      String data[] = split(leveldata[i], ',');
      map[parseInt(data[0])][parseInt(data[1])][ii] = parseInt(data[2]);
    }
  }
}

int world = 0;
public void BACKGROUND() {
  pushMatrix();
  translate(width/2, height/2);
  // Player coordinates divided by 1000 pick the cell, and the cell value picks the background
  // image. At 7500,5810 that is cell (7,5).
  image(backgroundList[map[parseInt(player.x)/1000][parseInt(player.y)/1000][world]], 0, 0);
  popMatrix();
}

boolean menu = true;
int option = 0;
boolean pause;
player player;
boolean turn;
int fade;
boolean end;
public void MENU() {
  // Option stays in 0..2, matching play, volume and quit.
  if(up && option > 0) option--;
  if(down && option < 2) option++;
  if(option == 0 && enter) new_game();
  if(option == 1) {
    volume();
  }
  if(option == 2 && enter) exit();
  pushMatrix();
  translate(width/2, height/2);
  translate(-100, -100);
  textSize(100);
  // option*100-50 puts the brackets at y -50, 50 or 150, the rows of the three items below.
  if(time>30) text("[", -75, option*100 - 50);
  if(time>30) text("]", 250, option*100 - 50);
  textSize(150);
  text("signature", 100, -150);
  textSize(100);
  text("play", 100, -50);
  text("<volume>", 100, 50);
  text("quit", 100, 150);
  textSize(60);
  text("@maker_one @maker_two @maker_three", 100, 350);
  popMatrix();
  if(up || down) soundList[3].play();
  if(enter) soundList[1].play();
  // Flags are cleared so one press moves the selection one step or confirms once, not once per
  // frame. The sounds are played just before this.
  if(up) up = false;
  if(down) down = false;
  if(enter) enter = false;
}
  
public void new_game() {
  menu = false;
}
public void PAUSE() {
  if(up && option > 0) option--;
  if(down && option < 2) option++;
  if(option == 0 && enter) pause = false;
  if(option == 1) {
    volume();
  }
  if(option == 2 && enter) exit();
  pushMatrix();
  translate(width/2, height/2);
  translate(-100, -100);
  textSize(100);
  // Pause rows sit at 50, 150 and 250, so the bracket offset is +50 rather than -50.
  if(time>30) text("[", -75, option*100 + 50);
  if(time>30) text("]", 250, option*100 + 50);
  textSize(100);
  text("continue", 100, 50);
  text("<volume>", 100, 150);
  text("quit", 100, 250);
  popMatrix();
  if(up || down) soundList[3].play();
  // Confirming "continue" plays a different sound from the other options.
  if(option != 0 && enter) soundList[1].play();
  if(option == 0 && enter) soundList[4].play();
  if(up) up = false;
  if(down) down = false;
  if(enter) enter = false;
}
class player {
  int size = 10;
  PImage image;
  float speed;
  boolean walking;
  int facing;
  int walkCycle;
  float x, y;
  float oldx, oldy;
  int cameraX;
  int cameraY;
  int soundtime;
  player(int setX, int setY) {
    image = imageList[0];
    speed = 5;
    walkCycle = 0;
    x = setX;
    y = setY;
  }
  public void UPDATE() {
    WALKING();
  }
  public void WALKING() {
    oldx = x;
    oldy = y;
    // Opposite keys cancel out, and a diagonal move covers speed on both axes.
    if(up) y-=speed;
    if(down) y+=speed;
    if(left) x-=speed;
    if(right)x+=speed;
    x = constrain(x, 0, 100000);
    y = constrain(y, 0, 100000);
    // Horizontal checks come last, so on a diagonal the left/right facing wins. Facing codes are 1
    // down, 2 left, 3 right, 4 up.
    if(y<oldy) facing = 4;
    if(y>oldy) facing = 1;
    if(x<oldx) facing = 2;
    if(x>oldx) facing = 3;
    // Looks up the cell of the new position through the outer player field, which holds this same
    // single instance; a 0 cell reverts the step.
    if(map[parseInt(player.x)/1000][parseInt(player.y)/1000][world] == 0) {
      x = oldx;
      y = oldy;
    }
    // Per-world rectangles also block movement by restoring the previous position.
    if(hitbox(7000, 5000, 1000, 600, parseInt(x), parseInt(y))&&world==0) {
      x = oldx;
      y = oldy;
    }
    if(hitbox(5000, 5000, 700, 2000, parseInt(x), parseInt(y))&&world==1) {
      x = oldx;
      y = oldy;
    }
    if(hitbox(5000, 5000, 3000, 450, parseInt(x), parseInt(y))&&world==1) {
      x = oldx;
      y = oldy;
    }
    if(hitbox(7300, 5000, 360, 650, parseInt(x), parseInt(y))&&world==1) {
      x = oldx;
      y = oldy;
    }
    if(hitbox(7000, 5000, 1000, 800, parseInt(x), parseInt(y))&&world==2) {
      x = oldx;
      y = oldy;
    }
    cameraX = parseInt(x/1000);
    cameraY = parseInt(y/1000);
    // These zones start a world transition: fade restarts at 0, and turn makes draw call turn()
    // and stop updating the player.
    if(hitbox(7720, 5720, 210, 170, parseInt(x), parseInt(y))&&world==0) {
      fade = 0;
      turn = true;
    }
    if(hitbox(5000, 5000, 715, 575, parseInt(x), parseInt(y))&&world==1){
      fade = 0;
      turn = true;
    }
    // Stepping into this zone in the last world starts the ending fade instead.
    if(hitbox(7300, 10200, 200, 200, parseInt(x), parseInt(y))&&world == 2) {
      end = true;
      fade = 0;
    }
    if(oldx == x && oldy == y) {
      walking = false;
    } else {
      walking = true;
    }
    // Standing sets walkCycle to 40. It passes every threshold below, shows the >=30 frame, then
    // wraps to 0. Walking shows frames A for 0–9, B for 10–19, C for 20–29 and B again for 30–39.
    if(walking) {
      walkCycle++;
    } else {
      walkCycle = 40;
    }
    if(walkCycle >= 0) {
      if(facing == 1) image = imageList[7];
      if(facing == 2) image = imageList[4];
      if(facing == 3) image = imageList[1];
      if(facing == 4) image = imageList[11];
    }
    if(walkCycle >= 10) {
      if(facing == 1) image = imageList[6];
      if(facing == 2) image = imageList[3];
      if(facing == 3) image = imageList[0];
      if(facing == 4) image = imageList[9];
    }
    if(walkCycle >= 20) {
      if(facing == 1) image = imageList[8];
      if(facing == 2) image = imageList[5];
      if(facing == 3) image = imageList[2];
      if(facing == 4) image = imageList[10];
    }
    if(walkCycle >= 30) {
      if(facing == 1) image = imageList[6];
      if(facing == 2) image = imageList[3];
      if(facing == 3) image = imageList[0];
      if(facing == 4) image = imageList[9];
    }
    if(walkCycle == 40) {
      walkCycle = 0;
    }
  }
  public void DISPLAY() {
    pushMatrix();
    translate(width/2 - 500, height/2-500);
    // Draws relative to the current 1000-unit cell offset into the centered square. x=7500 gives
    // cameraX 7, so the sprite sits 500 in, at the center.
    translate(x-cameraX*1000,y-cameraY*1000);
    image(image, 0, 0);
    println(parseInt(x),parseInt(y));
    popMatrix();
  }
  public void SOUND() {
    // In world 2 below y 6400, footsteps use sound 7 with a 25-frame gap. Elsewhere sound 0
    // restarts whenever it has finished while walking.
    if(world == 2&&y>6400) {
      if(walking&&soundtime==0) {
        soundList[7].play();
        soundtime = 25;
      }
    } else if(walking && soundList[0].isPlaying()==false) {
    soundList[0].play();
    }
    if(soundtime > 0) soundtime--;
  }
}

public void draw() {
  background(255);
  // SOUND runs before escape is cleared below, so its pause sound still sees the press.
  SOUND();
  // Escape toggles pause once, then is cleared so holding it does not flip pause every frame.
  if(!(menu==true) && escape == true) pause = !pause;
  if(!(menu==true) && escape == true) escape = false;
  if(menu == true) MENU();
  if(!(menu == true) && pause == true) PAUSE();
  if(!(menu==true) && !(pause==true) && !(turn==true)&&!(end==true)) UPDATE();
  if(!(menu==true) && !(pause==true)) DISPLAY();
  if(turn == true && !(pause==true) && !(menu == true)) turn();
  // Unlike turn, the ending fade is not gated on the menu.
  if(end == true && !(pause==true)) end();
  // Drawn after the scene so the bands cover anything drawn outside the view; time advances last.
  sideBars();
  time();
}

public void UPDATE() {
  player.UPDATE();
}

public void DISPLAY() {
  BACKGROUND();
  player.DISPLAY();
}

public void SOUND() {
  player.SOUND();
  if(menu == true) {
    if(songList[0].isPlaying()==false) {
      songList[0].play();
    }
  } else {
  songList[0].stop();
  }
  // && binds tighter than ||, so song 1 plays whenever world is 1, and in world 0 only once the
  // menu is left.
  if(world == 1 || world == 0 && menu == false) {
    if(songList[1].isPlaying()==false) {
      songList[1].play();
    }
  } else {
    songList[1].stop();
  }
  if(world == 2 && menu == false) {
    if(songList[2].isPlaying()==false) {
      songList[2].play();
    }
  } else {
    songList[2].stop();
  }
  
  if(menu == false && escape == true) {
    soundList[2].play();
  }
}

public void turn() {
  soundList[0].stop();
  // fade is 0 only on the first transition frame, so the sound starts once.
  if(fade == 0) soundList[8].play();
  // fade must start at 0 and rise by 5 to hit 255 exactly: 51 frames * 5 = 255. From any other
  // start the fade would never finish. UPDATE is skipped while turn is set, so the trigger cannot
  // reset fade part way through.
  fade+=5;
  fill(0,fade);
  rect(0,0,width,height);
  fill(0);
  if(fade == 255) {
    // Entering the next world puts the player back at the start point used in instanceLoading.
    world++;
    player.x = 7500;
    player.y = 5810;
    turn = false;
  }
}

public void end() {
  player.walking = false;
  if(fade == 0) soundList[8].play();
  fill(0,fade);
  rect(0,0,width,height);
  fill(0);
  // The ending holds at full black with the message; fade stops rising once it reaches 255 (51
  // steps of 5 from 0).
  if(fade == 255) {
    fill(255);
    textSize(50);
    text("thanks for playing", width/2, height/2);
    fill(0);
  } else fade+=5;
}

/**
 * Fixes the starting window at 1000x1000 with the P2D renderer.
 */
public void settings() {  size(1000, 1000, P2D);}

static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "yume_nikki_jam_7" };
    // Extra command-line arguments are appended after the sketch name.
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }

}
