// Stand-in for com.trs.app.aim_tip.impl.adatper.RawAimTipAdapter (TRS aim-tip library, not served by Maven
// Central; the package name is spelled "adatper" as the app imports it): the tip builder, given a context and the
// tip's dialog style.
package com.trs.app.aim_tip.impl.adatper

import android.content.Context
import androidx.annotation.StyleRes

class RawAimTipAdapter(context: Context, @StyleRes style: Int)
