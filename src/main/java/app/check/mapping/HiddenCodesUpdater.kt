package app.check.mapping

import e.a.b.c.result.getResult

class HiddenCodesUpdater {

   /**
    * Every call creates a fresh request and runs it through getResult.
    */
   suspend operator fun invoke() =
       getResult(HiddenCodesRequest()::invoke)

}
