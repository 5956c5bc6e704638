package ca.brinera.mobile.feature.shared.model

/**
 * Wraps an event argument that should be handled only once.
 */
open class Event<out T>(
   val eventArg: T
) {
   private var handled = false

   /**
    * Returns [true] if this event has already been handled, [false] otherwise; marks it as handled.
    */
   fun handle(): Boolean {
      // Returns the previous flag, so only the first call returns false.
      return handled.also { handled = true }
   }

   /**
    * Returns null if this event has been handled, the argument to this event otherwise.
    */
   fun handleEventArg(): T? {
      if (handled) return null
      handled = true
      return eventArg
   }

   /**
    * After a reset, handleEventArg returns the argument again.
    */
   fun reset() {
      handled = false
   }
}
