/*
 * Empty base type shared by every bubble model built and displayed here.
 */
package com.fendavan.sdk.instabot.balloons;

public abstract class Balloon {}
