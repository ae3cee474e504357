// branch-only placeholder, deleted at merge
package com.lanravio.service.review

class ReviewVipActivity : androidx.appcompat.app.AppCompatActivity()
