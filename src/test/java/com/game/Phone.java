package com.game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet the way the emulator does (headless MicroEmulator, classes loaded and rewritten by its
 * MIDlet class loader), sends keys to the canvas and reads the game's state through that class loader.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, SELECT = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Addresses the MIDlet handed to platformRequest; nothing is opened. */
    public final List<String> requests = new ArrayList<String>();
    private final MIDlet midlet;

    private Phone(MIDlet midlet) {
        this.midlet = midlet;
    }

    public static Phone start(String... extra) throws Exception {
        List<String> args = new ArrayList<String>();
        for (String a : extra) {
            args.add(a);
        }
        args.add("--propertiesjad");
        args.add("sMlt.jad");
        args.add("com.game.sMlt");
        Headless.main(args.toArray(new String[0]));
        final MicroEmulator real = MIDletBridge.getMicroEmulator();
        final Phone phone = new Phone(MIDletBridge.getCurrentMIDlet());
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
        Phone phone = start();
        phone.await(() -> phone.state() == -3, 15000);
        return phone;
    }

    /** Starts a new game from the menu and waits until the hero stands on the camp's map. */
    public static Phone newGame() throws Exception {
        Phone phone = atMenu();
        phone.press(SELECT);
        phone.await(() -> phone.state() == 2 && "新手村".equals(phone.call(phone.world(), "getName")), 10000);
        return phone;
    }

    /** Closes the message box on screen, if any (a key only closes it then). */
    public void dismiss() throws Exception {
        if ((Boolean) get("com.game.Game", "messagePending")) {
            press(SOFT_RIGHT);
        }
    }

    public Object hero() throws Exception {
        return get("com.app.cache.GameGlobals", "gameCanvas");
    }

    public Object world() throws Exception {
        return get("com.app.cache.GameGlobals", "world");
    }

    public int heroInt(String field) throws Exception {
        return ((Number) get(hero(), field)).intValue();
    }

    /** Holds a key until the condition holds. */
    public void walk(int key, Callable<Boolean> until, long millis) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        try {
            await(until, millis);
        } finally {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
            Thread.sleep(100);
        }
    }

    public boolean running() {
        return MIDletBridge.getCurrentMIDlet() == midlet;
    }

    public Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    public Object get(String className, String field) throws Exception {
        return get(type(className), null, field);
    }

    public Object get(Object target, String field) throws Exception {
        return get(target.getClass(), target, field);
    }

    private static Object get(Class<?> c, Object target, String field) throws Exception {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(field);
    }

    public void set(String className, String field, Object value) throws Exception {
        Field f = type(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    public Object call(Object target, String method, Object... args) throws Exception {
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

    /** Game.cursorX: the screen the game shows. */
    public int state() throws Exception {
        return ((Number) get("com.game.Game", "cursorX")).intValue();
    }

    public void press(int key) throws Exception {
        hold(key, 200);
    }

    public void hold(int key, long millis) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
        Thread.sleep(millis);
        if (!running()) {
            return;
        }
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyReleased(key);
        Thread.sleep(100);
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
                throw new AssertionError("timed out after " + millis + " ms, screen " + state());
            }
            Thread.sleep(10);
        }
    }
}
