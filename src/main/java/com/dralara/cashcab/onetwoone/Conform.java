/*
 * Two static CountDownTimer slots shared package-wide; nothing here assigns them.
 */
package com.dralara.cashcab.onetwoone;

import android.os.CountDownTimer;

public class Conform {
    static CountDownTimer countDownTimer, countDownTimer2;
}
