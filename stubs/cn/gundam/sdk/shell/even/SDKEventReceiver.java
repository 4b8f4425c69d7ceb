// Stand-in for the UC game SDK (a sign-in and billing service): the base of event receivers.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
