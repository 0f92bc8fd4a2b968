/*
 * Holds only a private log tag constant and has no other members.
 */
package com.brivedor.meal.api;

public class ImageState {
	
private static final String TAG = "ImageState";
	
}
