/*
 * Routes the create-start-screen command to StartScreenProvider.main, with the command word
 * removed from the arguments; any other command, or none, prints the usage text.
 */
package ru.pellatec;

import java.util.Arrays;

/**
 * Start class of the androider jar.
 */
public class Androider {
    public static void main(String[] args) throws Exception {
        if(args.length > 0 && args[0].equals("create-start-screen")) {
            StartScreenProvider.main(Arrays.copyOfRange(args, 1, args.length));
        } else {
            System.out.println(StartScreenProvider.USAGE);
        }
    }
}
