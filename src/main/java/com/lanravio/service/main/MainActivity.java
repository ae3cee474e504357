// placeholder until the lead's MainActivity lands
package com.lanravio.service.main;

public class MainActivity extends com.lanravio.service.base.activity.BaseActivity {}
