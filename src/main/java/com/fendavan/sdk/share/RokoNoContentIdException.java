/*
 * Unchecked error RokoShare throws when an event or the share dialog needs contentId and it is
 * null or empty.
 */
package com.fendavan.sdk.share;

public class RokoNoContentIdException extends RuntimeException{
    public RokoNoContentIdException(){
        super();
    }

    public RokoNoContentIdException(String reason){
        super(reason);
    }
}
