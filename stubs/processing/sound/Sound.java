// A small replacement for Processing's sound library (processing.sound), which no registry serves:
// only what the sketch calls. volume() sets the level at which every SoundFile plays.
package processing.sound;

import processing.core.PApplet;

public class Sound {
  public Sound(PApplet parent) {
  }

  public void volume(float amp) {
    for (SoundFile file : SoundFile.all) file.gain(amp);
  }
}
