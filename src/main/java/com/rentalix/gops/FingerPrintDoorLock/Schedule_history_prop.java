/*
 * Holds one history row's event name and time, set when the object is built; the class has no
 * setters.
 */
package com.rentalix.gops.FingerPrintDoorLock;

class Schedule_history_prop{


    private String Event_name, Event_Time;
    Schedule_history_prop(String Ev_name, String Ev_Time){
        this.Event_name = Ev_name;
        this.Event_Time =Ev_Time ;
    }

    String getEvent_name() {
        return Event_name;
    }


    String getEvent_Time() {
        return Event_Time;
    }

}
