package com.lanravio.service.data.bean.reponse;

import java.io.Serializable;

/**
 * Seconds left until the next check-in.
 */
public class CheckInProgress implements Serializable {
    public int countdown;
}
