package com.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the emulator does (headless MicroEmulator, classes loaded and rewritten by its
 * MIDlet class loader), sends keys to the canvas and reads the game's state through that class loader.
 */
public final class Phone {
    /**
     * Raw codes as the canvas receives them.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Addresses the MIDlet handed to platformRequest; nothing is opened. */
    public final List<String> requests = new ArrayList<String>();
    private final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static Phone start(String... extra) throws Exception {
        return startAs("N73", extra);
    }

    /** Starts the MIDlet on a handset of this model (the JAD's MIDlet-Description ends with it; null: no description). */
    public static Phone startAs(String model, String... extra) throws Exception {
        // Reads sMlt.jad from the working directory. A model other than null replaces ",N73" in
        // it, so the JAD must contain that text.
        String jad = new String(Files.readAllBytes(Paths.get("sMlt.jad")), "UTF-8");
        // The regex needs a newline after the description, so a description on the last line
        // without one stays.
        jad = model == null ? jad.replaceAll("MIDlet-Description:.*\n", "") : jad.replace(",N73", "," + model);
        Path file = Files.createTempFile("sMlt", ".jad");
        Files.write(file, jad.getBytes("UTF-8"));
        List<String> args = new ArrayList<String>();
        for (String a : extra) {
            args.add(a);
        }
        // Extra arguments go before the JAD and the MIDlet class.
        args.add("--propertiesjad");
        args.add(file.toString());
        args.add("com.game.sMlt");
        Headless.main(args.toArray(new String[0]));
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
        // Installed after start: platformRequest is recorded and answered false, and every other
        // call goes to the real emulator. Requests made during start-up are not caught.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(Phone.class.getClassLoader(),
                new Class[]{MicroEmulator.class}, (proxy, method, a) -> {
                    if (method.getName().equals("platformRequest")) {
                        phone.requests.add((String) a[0]);
                        return Boolean.FALSE;
                    }
                    return method.invoke(real, a);
                }));
        return phone;
    }

    /** Waits for the main menu after the splash and the logo. */
    public static Phone atMenu() throws Exception {
        return atMenu(start());
    }

    public static Phone atMenu(Phone phone) throws Exception {
        phone.await(() -> phone.state() == -3, 15000);
        return phone;
    }

    /** Starts a new game from the menu and waits until the hero stands on the camp's map. */
    public static Phone newGame() throws Exception {
        return newGame(atMenu());
    }

    public static Phone newGame(Phone phone) throws Exception {
        phone.press(SELECT);
        phone.await(() -> phone.state() == 2 && "新手村".equals(phone.call(phone.world(), "getName")), 10000);
        // the name of the map shows in a message box, which the next key closes
        phone.await(() -> (Boolean) phone.get("com.game.Game", "messagePending"), 2000);
        return phone;
    }

    /** From the start, walks up to the elder and takes his quest, paging his dialog to its end. */
    public void takeQuest() throws Exception {
        Object logic = get("com.app.cache.GameGlobals", "playerLogic");
        walk(UP, () -> get(logic, "facedNpc") != null, 3000);
        press(SELECT);
        await(() -> state() == 4, 2000);
        // Pages until the dialog screen (4) closes, with no time limit.
        while (state() == 4) {
            press(SELECT);
        }
    }

    /** Closes the message box on screen, if any (a key only closes it then). */
    public void dismiss() throws Exception {
        if ((Boolean) get("com.game.Game", "messagePending")) {
            press(SOFT_RIGHT);
        }
    }

    public Object hero() throws Exception {
        return get("com.app.cache.GameGlobals", "hero");
    }

    public Object world() throws Exception {
        return get("com.app.cache.GameGlobals", "world");
    }

    public int heroInt(String field) throws Exception {
        return ((Number) get(hero(), field)).intValue();
    }

    /** The living actor with this NPC id nearest to the hero, or null. */
    public Object nearest(int id) throws Exception {
        Object best = null;
        for (Object actor : actors()) {
            // Only NPCs (actorKind 0) with hp above 0 count.
            if ((Integer) get(actor, "actorKind") == 0 && (Integer) get(actor, "id") == id
                    && (Integer) get(actor, "hp") > 0 && (best == null || distance(actor) < distance(best))) {
                best = actor;
            }
        }
        return best;
    }

    /** A copy of the game's live ActorList.actors, which the game thread changes meanwhile. */
    public java.util.Vector<Object> actors() throws Exception {
        // Iterating the copy can't fail because of the game thread's changes.
        return new java.util.Vector<Object>((java.util.Vector<?>) get("com.galvilin.ActorList", "actors"));
    }

    /** Distance to the hero as the monsters measure it (Npc.think). */
    public int distance(Object actor) throws Exception {
        // The larger of the two axis gaps, so 20 across and 25 down gives 25.
        return Math.max(Math.abs((Integer) get(actor, "posX") - heroInt("posX")),
                Math.abs((Integer) get(actor, "posY") - heroInt("posY")));
    }

    /** Walks south from the start until a wolf is near, then waits for it to come within striking reach. */
    public Object meetWolf() throws Exception {
        // Also stops past y 330, so the walk ends even when no wolf is near; the wait after it
        // fails after 15 s.
        walk(DOWN, () -> nearest(2) != null && distance(nearest(2)) < 45 || heroInt("posY") > 330, 10000);
        await(() -> nearest(2) != null && distance(nearest(2)) < 30, 15000);
        return nearest(2);
    }

    /** Goes to the wolf and strikes it until it dies; where a tile blocks one way it tries the other. */
    public void kill(Object wolf) throws Exception {
        boolean across = false;
        // Gives up after 60 s without failing, so callers must check the wolf's hp.
        long end = System.currentTimeMillis() + 60000;
        while ((Integer) get(wolf, "hp") > 0 && System.currentTimeMillis() < end) {
            int dx = (Integer) get(wolf, "posX") - heroInt("posX");
            int dy = (Integer) get(wolf, "posY") - heroInt("posY");
            // Within 30 px it strikes; 1100 ms lets the attack delay pass.
            if (distance(wolf) < 30) {
                press(SELECT);
                Thread.sleep(1100);
                continue;
            }
            // Walks along x while 20 px or more apart, unless the last step was blocked; the !=
            // flips the axis then.
            boolean horizontal = (Math.abs(dx) >= 20) != across;
            int x = heroInt("posX");
            int y = heroInt("posY");
            hold(horizontal ? (dx < 0 ? LEFT : RIGHT) : (dy < 0 ? UP : DOWN), 300);
            // across is set only when the hero did not move and was not already across, so after
            // two blocked steps it tries the first axis again.
            across = x == heroInt("posX") && y == heroInt("posY") && !across;
        }
    }

    /** Holds a key until the condition holds. */
    public void walk(int key, Callable<Boolean> until, long millis) throws Exception {
        down(key);
        // The key is released even when the wait times out, so it is never left held.
        try {
            await(until, millis);
        } finally {
            release(key);
        }
    }

    /** Presses the key and waits until the phone's event queue has handed the press to the canvas. */
    private void down(int key) throws Exception {
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        display.keyPressed(key);
        CountDownLatch handed = new CountDownLatch(1);
        // The callSerially runnable runs after the queued press; the wait gives up after 1 s
        // without failing.
        display.getDisplay().callSerially(handed::countDown);
        handed.await(1, TimeUnit.SECONDS);
    }

    /**
     * Releases the key once the game thread has taken its press (Game.keyPending): a release before that resets
     * the key's flag first, and the press, taken after, leaves the hero walking.
     */
    private void release(int key) throws Exception {
        await(() -> !(Boolean) get("com.game.Game", "keyPending"), 1000);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        Thread.sleep(100);
    }

    public boolean running() {
        // Once the MIDlet is destroyed, the current MIDlet is no longer this one.
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    public Class<?> type(String name) throws Exception {
        // The same names from the test's loader are different classes, so the game's fields are
        // reached by reflection.
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    public Object get(String className, String field) throws Exception {
        return get(type(className), null, field);
    }

    public Object get(Object target, String field) throws Exception {
        return get(target.getClass(), target, field);
    }

    private static Object get(Class<?> c, Object target, String field) throws Exception {
        return field(c, field).get(target);
    }

    /** The field of that name declared by the class or one of its superclasses, made accessible. */
    private static Field field(Class<?> c, String name) throws Exception {
        // The first match walking up wins, so a subclass field hides one of the same name above
        // it.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    public void set(Object target, String field, Object value) throws Exception {
        // A primitive field needs a box of its own type or one that widens to it, which is why the
        // tests pass (short) and (byte).
        field(target.getClass(), field).set(target, value);
    }

    public void set(String className, String field, Object value) throws Exception {
        field(type(className), field).set(null, value);
    }

    /** How many actors on the field have this NPC or skill id (actorKind 0 NPCs, 1 skills). */
    public int count(int actorKind, int id) throws Exception {
        int n = 0;
        for (Object actor : actors()) {
            if ((Integer) get(actor, "actorKind") == actorKind && (Integer) get(actor, "id") == id) {
                n++;
            }
        }
        return n;
    }

    public Object call(Object target, String method, Object... args) throws Exception {
        // Takes the first method with that name and parameter count; overloads of the same count
        // are not told apart.
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    return m.invoke(target instanceof Class ? null : target, args);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** A ResourcePack of the game's holding these entries ("/name", bytes, ...), filled as its load() fills it. */
    public Object pack(Object... entries) throws Exception {
        // The name only serves the constructor; the fields are overwritten below.
        Object pack = type("com.app.cache.ResourcePack").getConstructor(String.class).newInstance("/-");
        int n = entries.length / 2;
        String[] names = new String[n];
        int[] offsets = new int[n];
        int[] sizes = new int[n];
        java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            byte[] bytes = (byte[]) entries[2 * i + 1];
            names[i] = ((String) entries[2 * i]).substring(1);
            offsets[i] = data.size();
            sizes[i] = bytes.length;
            data.write(bytes);
        }
        set(pack, "names", names);
        set(pack, "offsets", offsets);
        set(pack, "sizes", sizes);
        set(pack, "data", data.toByteArray());
        return pack;
    }

    /** Game.screen: the screen the game shows. */
    public int state() throws Exception {
        return ((Number) get("com.game.Game", "screen")).intValue();
    }

    public void press(int key) throws Exception {
        hold(key, 200);
    }

    public void hold(int key, long millis) throws Exception {
        down(key);
        Thread.sleep(millis);
        // If the press ended the MIDlet, nothing is released.
        if (!running()) {
            return;
        }
        release(key);
    }

    public void tap(int x, int y) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerPressed(x, y);
        Thread.sleep(200);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().pointerReleased(x, y);
        Thread.sleep(100);
    }

    public void await(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                // The message gives the screen and the hero's position, or "-" when there is no
                // hero.
                throw new AssertionError("timed out after " + millis + " ms, screen " + state() + ", hero at "
                        + (hero() == null ? "-" : heroInt("posX") + "," + heroInt("posY")));
            }
            Thread.sleep(10);
        }
    }
}
