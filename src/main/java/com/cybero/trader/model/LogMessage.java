/*
 * Pairs a log text with the wall-clock time it was created, formatted as a 24-hour HH:mm:ss
 * string.
 */
package com.cybero.trader.model;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogMessage {
    public LogMessage (String msg){
        this.log_message = msg;
        Date time = new Date();
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        date = df.format(time);
    }
    public String log_message;
    public String date;
}
