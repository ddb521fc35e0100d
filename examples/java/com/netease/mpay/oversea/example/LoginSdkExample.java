package com.netease.mpay.oversea.example;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

/**
 * The game's side of the login SDK, part by part.
 */
@RunWith(Suite.class)
@Suite.SuiteClasses({ChannelConfigExample.class, ServerCallsExample.class, WebLoginExample.class})
public class LoginSdkExample {
}
