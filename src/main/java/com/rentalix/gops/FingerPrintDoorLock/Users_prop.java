/*
 * Plain record for one user entry, set through the constructor and read directly by field.
 */
package com.rentalix.gops.FingerPrintDoorLock;

public class Users_prop {
    String User_ID,UserName,startDateTime,endDateTime;
    Boolean Door1,Door2,Door3,Door4,BlockBit;
    /**
     * The block flag comes before the four door flags in the parameter order.
     */
    Users_prop(String User_ID,String UserName,String startDateTime,String endDateTime,Boolean BlockBit,
             Boolean Door1, Boolean Door2, Boolean Door3, Boolean Door4){
        this.User_ID=User_ID;
        this.UserName=UserName;
        this.startDateTime=startDateTime;
        this.endDateTime=endDateTime;
        this.BlockBit=BlockBit;
        this.Door1=Door1;
        this.Door2=Door2;
        this.Door3=Door3;
        this.Door4=Door4;
    }
}
