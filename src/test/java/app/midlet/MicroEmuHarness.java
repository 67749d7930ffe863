package app.midlet;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.impl.InputMethodImpl;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs the MIDlet in MicroEmulator's headless mode inside the test JVM and presses its keys. */
public final class MicroEmuHarness {
    /**
     * Set only after Headless.main returns; any later start in the same JVM does nothing.
     */
    private static boolean started;

    private MicroEmuHarness() {
    }

    /** Once per JVM (surefire forks one JVM per test class). */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        org.microemu.app.Headless.main(new String[] { "--usesystemclassloader",
                "--device", "org/microemu/device/large/device.xml", MainMidlet.class.getName() });
        started = true;
        // Headless.main can return before the first screen is set, and tests would then read a
        // null current display.
        waitFor(() -> display() != null && display().getCurrent() != null, 10000);
        settle();
    }

    static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** SOFT1 SOFT2 SELECT UP DOWN LEFT RIGHT KEY_NUM0..KEY_NUM9: the path a key of the emulator window takes. */
    public static void press(String name) throws Exception {
        J2SEInputMethod input = (J2SEInputMethod) DeviceFactory.getDevice().getInputMethod();
        ButtonName wanted = ButtonName.getButtonName(name);
        for (Object o : DeviceFactory.getDevice().getButtons()) {
            J2SEButton button = (J2SEButton) o;
            if (button.getFunctionalName() == wanted) {
                input.buttonPressed(button, '\0');
                // Settling between press and release lets the canvas handle the press before the
                // release arrives.
                settle();
                input.buttonReleased(button, '\0');
                // Gives timed work started by the key a moment before the queue is drained again.
                Thread.sleep(80);
                settle();
                return;
            }
        }
        // The name is unknown, or the device has no button for it.
        throw new IllegalArgumentException(name);
    }

    public static void tap(int x, int y) throws Exception {
        InputMethodImpl input = (InputMethodImpl) DeviceFactory.getDevice().getInputMethod();
        input.pointerPressed(x, y);
        input.pointerReleased(x, y);
        settle();
    }

    /** Waits until the MIDP event thread has run what is queued. */
    public static void settle() throws Exception {
        DisplayAccess display = display();
        if (display == null) {
            return;// the MIDlet has ended
        }
        CountDownLatch latch = new CountDownLatch(1);
        // callSerially runs after the events already queued, so the latch opens only once they are
        // handled.
        display.getDisplay().callSerially(latch::countDown);
        // Polls in 20 ms steps; 250 steps is about 5 s before the event thread counts as stuck.
        for (int i = 0; !latch.await(20, TimeUnit.MILLISECONDS); i++) {
            if (MainMidlet.instance == null) {
                return;// ended by this key: the queue is dropped
            }
            if (i == 250) {
                throw new AssertionError("event thread stuck");
            }
        }
    }

    public interface Cond {
        boolean ok() throws Exception;
    }

    public static void waitFor(Cond cond, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the first sleep, so one already true returns at once;
        // its exceptions propagate.
        while (!cond.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timeout after " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }
}
