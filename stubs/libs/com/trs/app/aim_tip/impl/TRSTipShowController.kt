// Stand-in for com.trs.app.aim_tip.impl.TRSTipShowController (TRS aim-tip library, not served by Maven Central):
// the permission-tip controller, built on its adapter.
package com.trs.app.aim_tip.impl

import com.trs.app.aim_tip.impl.adatper.RawAimTipAdapter

class TRSTipShowController(adapter: RawAimTipAdapter)
