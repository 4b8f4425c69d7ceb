// Stand-in for the UC game SDK: thrown when a call comes before a successful init.
package cn.gundam.sdk.shell.exception;

public class AliNotInitException extends Exception {
}
