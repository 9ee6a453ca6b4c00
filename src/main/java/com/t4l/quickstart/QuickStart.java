/*
 * Runs a start-up warm-up. Loading the class sets a headless property and installs an event queue
 * that drops certain error events. main then parses command-line flags and asks ClassInitializer
 * to initialize the runtime, the classpath and any listed jars. Each step is timed and printed,
 * and a failure in one is printed without stopping the next. The whole run is padded to at least
 * 15 seconds from class load before the process exits.
 */
package com.t4l.quickstart;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InvocationEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QuickStart {
    /**
     * Recorded when the class loads, before main, so both the printed total and the padding
     * include static initialization.
     */
    final static long startTime = System.currentTimeMillis();
    private static EventQueue errorEatingEventQueue;
    static {
        // Runs at class load, so the property and the queue are in place before any initialization
        // step starts.
        System.setProperty("t4l.headless", "true");

        // push a queue onto the system event queue that swallows error manager events
        errorEatingEventQueue = new ErrorEatingEventQueue();
        Toolkit.getDefaultToolkit().getSystemEventQueue().push(
                errorEatingEventQueue);
    }

    /**
     * Flags take effect in a fixed order (debug level, runtime, classpath, jars) whatever their
     * order on the command line. System.exit ends the process even if AWT threads are still alive.
     */
    public static void main(String args[]) {
        List arguments = parseArguments(args);
        setDebugLevel(arguments);
        doClassInitialization(arguments);
        System.out.println("QuickStart: total: "
                + (System.currentTimeMillis() - startTime));
        padExecutionTime();
        System.exit(0);
    }

    private static List parseArguments(String args[]) {
        // if no args then defaults
        if (args.length == 0) {
            // With no arguments, runtime and classpath initialization both run. Any argument at
            // all replaces this default, so passing only "-jar x.jar" skips both.
            args = new String[] { "-runtime", "-classpath" };
        }

        List arguments = new ArrayList();
        arguments.addAll(Arrays.asList(args));

        return arguments;
    }

    /**
     * Steps run runtime, then classpath, then jars; each is caught separately so a failure still
     * prints its elapsed time.
     */
    private static void doClassInitialization(List arguments) {
        if (arguments.contains("-runtime")) {
            long time = System.currentTimeMillis();
            System.out.println("Quickstart: initialize runtime: start");
            try {
                ClassInitializer.initializeRuntime();
            } catch (Exception e) {
                System.out.println(e);
            }
            System.out.println("Quickstart: initialize runtime: "
                    + (System.currentTimeMillis() - time));
        }

        if (arguments.contains("-classpath")) {
            long time = System.currentTimeMillis();
            System.out.println("Quickstart: initialize classpath: start");
            try {
                ClassInitializer.initializeClassPath();
            } catch (Exception e) {
                System.out.println(e);
            }
            System.out.println("Quickstart: initialize classpath: "
                    + (System.currentTimeMillis() - time));
        }

        if (arguments.contains("-jar")) {
            long time = System.currentTimeMillis();
            System.out.println("Quickstart: initialize jars: start");
            try {
                initializeJars(arguments);
            } catch (Exception e) {
                System.out.println(e);
            }
            System.out.println("Quickstart: initialize jars: "
                    + (System.currentTimeMillis() - time));
        }
    }

    private static void setDebugLevel(List arguments) {
        if (arguments.contains("-debug")) {
            int i = arguments.indexOf("-debug");
            long debugLevel = 1;
            try {
                // Reads the token after "-debug". For example, "-debug 3" gives 3, while a
                // trailing "-debug" or "-debug x" prints the exception and keeps level 1.
                String sdebugLevel = (String) arguments.get(i + 1);
                debugLevel = Long.parseLong(sdebugLevel);
            } catch (Exception e) {
                System.out.println(e);
            }
            ClassInitializer.debugging = debugLevel;
        }
    }

    /**
     * Every argument ending in ".jar" is initialized in command-line order, and a failure on one
     * jar does not stop the rest.
     */
    private static void initializeJars(List arguments) {
        for (int i = 0; i < arguments.size(); i++) {
            String arg = (String) arguments.get(i);
            if (arg.endsWith(".jar")) {
                try {
                    System.out.println("initialize:" + arg);
                    ClassInitializer.initializeJar(arg);
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
        }
    }

    private static void padExecutionTime() {
        // ensure that it is at least 15 seconds.
        long elapsed = System.currentTimeMillis() - startTime;
        // For example, 4000 ms elapsed since class load sleeps 11000 ms; 15 seconds or more sleeps
        // not at all.
        if (elapsed < 15000) {
            try {
                Thread.sleep(15000 - elapsed);
            } catch (InterruptedException e) {
                // don't care
            }
        }
    }

    /**
     * Pushed onto the system event queue, so every AWT event passes through dispatchEvent here
     * first.
     */
    private static class ErrorEatingEventQueue extends EventQueue {
        protected void dispatchEvent(AWTEvent event) {
            if (event instanceof InvocationEvent) {
                try {
                    // Reads InvocationEvent's private "runnable" field by reflection. If that
                    // fails, the exception is printed and the event is dispatched normally.
                    Field runnableField = InvocationEvent.class.getDeclaredField("runnable");
                    runnableField.setAccessible(true);
                    Object runnable = runnableField.get(event);
                    if (runnable instanceof Runnable) {
                        String testString = "com.t4l.error.ErrorManager";
                        // Matches by substring of the class name, so nested or anonymous classes
                        // under that name are dropped too.
                        if (runnable.getClass().getName().indexOf(testString)!=-1) {
                            System.out.println("eating error event: "+runnable);
                            return;
                        }
                    }
                } catch (Exception e) {
                    System.out.println(e);
                }
            }
            super.dispatchEvent(event);
        }
    }

}
