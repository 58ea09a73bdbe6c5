// Stand-in for the Facebook SDK's FacebookException, the error a FacebookCallback receives.
package com.facebook;

public class FacebookException extends RuntimeException {
}
