// branch-only placeholder, deleted at merge
package com.lanravio.service.main;

public class SplashV2Activity extends androidx.appcompat.app.AppCompatActivity {}
