// A small replacement for Processing's sound library (processing.sound), which no registry serves:
// only what the sketch calls. The level set here is the one at which every SoundFile plays.
package processing.sound;

import processing.core.PApplet;

public class Sound {
  static float level = 1;

  public Sound(PApplet parent) {
  }

  public void volume(float amp) {
    level = amp;
    for (SoundFile file : SoundFile.all) file.gain();
  }
}
