// Hand-written stand-in for what the removed kotlin-android-extensions plugin generated
// for res/layout/activity_invite_code.xml: one property per view id that InviteCodeActivity uses, on Activity.
package kotlinx.android.synthetic.main.activity_invite_code

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.elrebex.base.R

val Activity.conInviteCode: ConstraintLayout get() = findViewById<ConstraintLayout>(R.id.conInviteCode)!!
val Activity.tvInviteCode: TextView get() = findViewById<TextView>(R.id.tvInviteCode)!!
val Activity.tvCopy: TextView get() = findViewById<TextView>(R.id.tvCopy)!!
val Activity.etFriendInviteCode: EditText get() = findViewById<EditText>(R.id.etFriendInviteCode)!!
val Activity.tvBind: TextView get() = findViewById<TextView>(R.id.tvBind)!!
