package com.smartfoxserver.v2.exceptions;

/**
 * Stand-in for SmartFoxServer 2X's SFSException, written from this project's calls (declared by
 * IEventListener.dispatch).
 */
public class SFSException extends Exception {
}
