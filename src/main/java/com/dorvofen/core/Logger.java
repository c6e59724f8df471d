package com.dorvofen.core;

/**
 * General interface used by loggable components.
 */
public interface Logger
{
   /**
    * Called on a verbose log
    * 
    * @param tag Tag for loggable
    * @param msg Message to log
    * @param error Exceptional failure to log
    */
   void logVerbose(String tag, String msg, Throwable error);

   /**
    * Called on a debug log
    * 
    * @param tag Tag for loggable
    * @param msg Message to log
    * @param error Exceptional failure to log
    */
   void logDebug(String tag, String msg, Throwable error);

   /**
    * Called on a info log
    * 
    * @param tag Tag for loggable
    * @param msg Message to log
    * @param error Exceptional failure to log
    */
   void logInfo(String tag, String msg, Throwable error);

   /**
    * Called on a warning log
    * 
    * @param tag Tag for loggable
    * @param msg Message to log
    * @param error Exceptional failure to log
    */
   void logWarning(String tag, String msg, Throwable error);

   /**
    * Called on a error log
    * 
    * @param tag Tag for loggable
    * @param msg Message to log
    * @param error Exceptional failure to log
    */
   void logError(String tag, String msg, Throwable error);
}
