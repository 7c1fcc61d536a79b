/*
 * Plays the real sketch end to end: each test starts it in its own window, posts key events, and
 * waits for frames, sounds or fields to reach the expected state. Key events go through postEvent
 * so the sketch handles them on its own thread. The test's draw() is registered to run after the
 * sketch's draw each frame, reads pixels there, and hands the values back through volatile fields.
 * Every wait polls with a two-minute limit. @After exits the sketch and waits for the exitActual
 * override to report it, so the JVM survives for the next test.
 */
import static org.junit.Assert.*;
import static processing.core.PConstants.ENTER;
import static processing.core.PConstants.ESC;

import com.jogamp.newt.opengl.GLWindow;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import processing.core.PApplet;
import processing.event.KeyEvent;

/** Runs the sketch in its P2D window (under Xvfb on a machine without a display) and plays it with key events. */
public class SketchTest {
  static class Sketch extends yume_nikki_jam_7 {
    /**
     * Set on the sketch's thread and polled by the test thread in waitFor, hence volatile.
     */
    volatile boolean quit;

    @Override
    public void exitActual() { // quit ends the JVM; here it only ends the sketch
      quit = true;
    }
  }

  Sketch sketch = new Sketch();
  /**
   * A two-element {x, y} is a request; draw() answers it by replacing it with {x, y, color}, so
   * the length is the handshake.
   */
  volatile int[] pixel;
  /**
   * misplaced latches: once a watched frame fails it stays true for the rest of the test.
   */
  volatile boolean watch, misplaced;

  @Before
  public void start() {
    PApplet.runSketch(new String[] {"yume_nikki_jam_7"}, sketch);
    // Waiting past the first frames lets setup finish, so fields such as player exist before
    // registerMethod and the tests use them.
    waitFor(() -> sketch.frameCount > 2);
    sketch.registerMethod("draw", this);
  }

  @After
  public void close() {
    // The title's Quit test has already ended the sketch, so exit is not called twice.
    if (!sketch.quit) sketch.exit();
    waitFor(() -> sketch.quit);
  }

  /** Runs after each draw(): reads the asked pixel, and while watched whether the player shows where it stands (kept off columns 0 and 999, where the side bars draw their outline). */
  public void draw() {
    // The column is taken mod 1000 and clamped to 1..998, e.g. x 5700 gives 700 and x 7000 gives
    // 0, clamped to 1; the screen colour there must match the image's pixel (20, 40).
    if (watch && sketch.get(PApplet.constrain((int) sketch.player.x % 1000, 1, 998), (int) sketch.player.y % 1000) != sketch.player.image.get(20, 40)) misplaced = true;
    // Only a pending two-element request is answered; an answered one is left alone until pixel()
    // asks again.
    if (pixel != null && pixel.length == 2) pixel = new int[] {pixel[0], pixel[1], sketch.get(pixel[0], pixel[1])};
  }

  int pixel(int x, int y) {
    pixel = new int[] {x, y};
    waitFor(() -> pixel.length == 3);
    // Alpha is masked off, so results compare directly with 0 or 0xffffff.
    return pixel[2] & 0xffffff;
  }

  void waitFor(BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 120_000;
    while (!condition.getAsBoolean()) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      try {
        Thread.sleep(5);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  void frames(int n) {
    int end = sketch.frameCount + n;
    // Also returns once sketch.finished is set, not only after n more frames.
    waitFor(() -> sketch.frameCount >= end || sketch.finished);
  }

  void key(int action, char key) {
    // keyCode is the upper-case key, e.g. 'w' sends 'W'; ENTER and ESC pass through unchanged. The
    // two frames give the sketch time to handle the event.
    sketch.postEvent(new KeyEvent(null, System.currentTimeMillis(), action, 0, key, Character.toUpperCase(key)));
    frames(2);
  }

  void hold(char key, BooleanSupplier until) {
    key(KeyEvent.PRESS, key);
    waitFor(until);
    key(KeyEvent.RELEASE, key);
  }

  void tap(char key) {
    hold(key, () -> true);
  }

  @Test
  public void startLoadsTheDataAndLoopsTheTitleSong() throws InterruptedException {
    for (int i = 0; i < 12; i++) assertEquals(40, sketch.imageList[i].width);
    for (int i = 0; i < 18; i++) assertEquals(1000, sketch.backgroundList[i].width);
    assertNotNull(sketch.font);
    assertTrue(sketch.menu);
    assertTrue(sketch.songList[0].isPlaying());
    Thread.sleep(2500); // longer than the song
    waitFor(() -> sketch.songList[0].isPlaying());
  }

  @Test
  public void titleMenuMovesOneStepAPressSetsTheVolumeAndPlays() throws InterruptedException {
    hold('s', () -> sketch.soundList[3].isPlaying());
    frames(5);
    // The key was held over several frames but moved the option only one step.
    assertEquals(1, sketch.option);
    hold('a', () -> sketch.amp == 0);
    frames(3);
    assertEquals(0, sketch.amp, 0);
    hold('d', () -> sketch.amp > 0.02f);
    key(KeyEvent.PRESS, ENTER);
    Thread.sleep(1000); // a held Enter plays the confirm sound once
    assertFalse(sketch.soundList[1].isPlaying());
    key(KeyEvent.RELEASE, ENTER);
    tap('w');
    tap('w');
    assertEquals(0, sketch.option);
    hold(ENTER, () -> !sketch.menu && sketch.soundList[1].isPlaying());
    waitFor(() -> sketch.songList[1].isPlaying() && !sketch.songList[0].isPlaying());
  }

  @Test
  public void titleQuitEndsTheProgram() {
    tap('s');
    tap('s');
    tap('s');
    assertEquals(2, sketch.option);
    tap(ENTER);
    waitFor(() -> sketch.quit);
  }

  @Test
  public void walkingStopsAtWallsFacesTheWayAndStandsIdle() {
    tap(ENTER);
    assertEquals(sketch.backgroundList[1].get(0, 0) & 0xffffff, pixel(500, 100)); // the start cell's
    key(KeyEvent.PRESS, 'w');
    waitFor(() -> sketch.soundList[0].isPlaying()); // footsteps
    waitFor(() -> sketch.player.y == 5600); // the wall box above the start
    frames(5);
    assertEquals(5600, sketch.player.y, 0);
    assertEquals(4, sketch.player.facing);
    key(KeyEvent.RELEASE, 'w');
    hold('a', () -> sketch.player.x == 7000); // cell (6,5) is a wall
    key(KeyEvent.PRESS, 'd');
    frames(12);
    assertTrue(sketch.player.walking);
    // Walking right from 7000 must leave x on a multiple of 5.
    assertTrue(sketch.player.x > 7000 && sketch.player.x % 5 == 0);
    key(KeyEvent.RELEASE, 'd');
    assertFalse(sketch.player.walking);
    assertSame(sketch.imageList[0], sketch.player.image);
    assertTrue(sketch.songList[1].isPlaying());
  }

  @Test
  public void escapePausesAndLeavesThePauseWithoutClosing() throws InterruptedException {
    tap(ENTER);
    hold(ESC, () -> sketch.pause && sketch.soundList[2].isPlaying());
    hold('d', () -> true);
    // While paused, holding 'd' must not move the player from 7500.
    assertEquals(7500, sketch.player.x, 0);
    hold(ENTER, () -> !sketch.pause && sketch.soundList[4].isPlaying());
    tap(ESC);
    tap(ESC);
    assertFalse(sketch.pause);
    assertFalse(sketch.finished);
    tap(ESC);
    tap('s');
    key(KeyEvent.PRESS, ENTER); // on <volume>, a held Enter plays the confirm sound once
    Thread.sleep(1000);
    assertFalse(sketch.soundList[1].isPlaying());
    key(KeyEvent.RELEASE, ENTER);
    tap('s');
    tap(ENTER);
    waitFor(() -> sketch.quit);
  }

  @Test
  public void triggerBoxesFadeIntoTheNextWorldsAndTheEnding() {
    tap(ENTER);
    hold('d', () -> sketch.turn && sketch.soundList[8].isPlaying());
    waitFor(() -> !sketch.turn);
    assertEquals(1, sketch.world);
    assertEquals(255, sketch.fade);
    assertEquals(7500, sketch.player.x, 0);
    assertEquals(5810, sketch.player.y, 0);
    frames(1); // the last frame of the fade is drawn
    watch = true;
    hold('a', () -> sketch.player.x == 5700); // across two cell edges
    watch = false;
    assertFalse(misplaced);
    hold('w', () -> sketch.world == 2);
    assertEquals(7500, sketch.player.x, 0);
    waitFor(() -> sketch.songList[2].isPlaying() && !sketch.songList[1].isPlaying());
    hold('a', () -> sketch.player.x < 7450);
    hold('s', () -> sketch.player.y > 6400 && sketch.soundList[7].isPlaying());
    hold('s', () -> sketch.end);
    waitFor(() -> sketch.fade == 255);
    frames(3);
    assertEquals(255, sketch.fade);
    assertEquals(0, pixel(500, 100)); // black over all but the closing text
  }

  @Test
  public void resizedWindowShowsOnlyThePlaySquare() {
    ((GLWindow) sketch.getSurface().getNative()).setSize(1300, 1000);
    waitFor(() -> sketch.width == 1300);
    // If the square is centred, a 1000-high window 1300 wide puts it at columns 150 to 1150, so
    // column 100 lies outside and reads black while column 200 lies inside.
    assertEquals(0, pixel(100, 900));
    assertEquals(0xffffff, pixel(200, 900));
  }
}
