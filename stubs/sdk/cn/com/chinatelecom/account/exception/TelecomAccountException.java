package cn.com.chinatelecom.account.exception;

/**
 * Stand-in for the China Telecom account SDK's error (a sign-in service, not served by any
 * registry): the stand-in Authorizer never throws it.
 */
public class TelecomAccountException extends Exception {
}
