// branch-only placeholder, deleted at merge
package com.lanravio.service;

public class InsLoginActivity extends androidx.appcompat.app.AppCompatActivity {}
