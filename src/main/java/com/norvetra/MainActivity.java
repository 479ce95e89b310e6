/*
 * Main screen; all of its behaviour comes from BaseMainActivity.
 */
package com.norvetra;

public class MainActivity extends BaseMainActivity {

}
