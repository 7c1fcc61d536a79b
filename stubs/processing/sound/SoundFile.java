// A small replacement for Processing's sound library (processing.sound), which no registry serves:
// only what the sketch calls. It decodes the file with javax.sound and keeps time by its length, so
// isPlaying() works on a machine without an audio line; where a line exists it also plays there.
package processing.sound;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.List;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import processing.core.PApplet;

public class SoundFile {
  static final List<SoundFile> all = new ArrayList<>();
  long length;
  long start;
  boolean playing;
  Clip clip;

  public SoundFile(PApplet parent, String path) {
    byte[] data;
    AudioFormat format;
    try (AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(parent.createInput(path)))) {
      format = in.getFormat();
      data = in.readAllBytes();
    } catch (Exception e) {
      throw new RuntimeException("cannot load " + path, e);
    }
    length = (long) (1e9 * data.length / format.getFrameSize() / format.getFrameRate());
    try {
      clip = AudioSystem.getClip();
      clip.open(format, data, 0, data.length);
    } catch (Exception e) {
      clip = null; // no audio line here: the sound only keeps time
    }
    all.add(this);
  }

  void gain(float amp) {
    if (clip == null || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) return;
    FloatControl control = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
    float db = (float) (20 * Math.log10(amp));
    control.setValue(Math.max(control.getMinimum(), Math.min(control.getMaximum(), db)));
  }

  public void play() {
    start = System.nanoTime();
    playing = true;
    if (clip == null) return;
    clip.stop();
    clip.setFramePosition(0);
    clip.start();
  }

  public void stop() {
    playing = false;
    if (clip != null) clip.stop();
  }

  public boolean isPlaying() {
    return playing && System.nanoTime() - start < length;
  }
}
