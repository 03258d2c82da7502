/*
 * Application entry class that takes all of its startup behaviour from MainMidlet unchanged.
 */
package im.fr;

import unnamed.MainMidlet;

public class Launcher extends MainMidlet {}
