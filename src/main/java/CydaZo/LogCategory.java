package CydaZo;

/**
 * What a TaskLog line is about.
 */
public enum LogCategory {
   PLATFORM
}
