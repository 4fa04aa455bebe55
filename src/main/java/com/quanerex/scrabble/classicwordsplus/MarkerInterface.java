package com.quanerex.scrabble.classicwordsplus;

// Marker interface without members
public interface MarkerInterface {
}
