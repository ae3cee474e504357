// branch-only placeholder, deleted at merge
package com.lanravio.service;

public class LaunchLoginActivity extends androidx.appcompat.app.AppCompatActivity {}
