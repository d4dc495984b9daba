package com.dralara.cashcab.onetwoone;

// The booked trip, shown from MyPref as DetailActivity shows it.
public class BookingConform extends DetailActivity {
}
