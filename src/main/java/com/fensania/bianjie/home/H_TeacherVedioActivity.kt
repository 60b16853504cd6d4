package com.fensania.bianjie.home

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.verticalLayout

class H_TeacherVedioActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Builds the layout through the Anko component. This must come after super.onCreate.
    H_TeacherVedioActivityUI().setContentView(this)
  }

  class H_TeacherVedioActivityUI : AnkoComponent<Activity> {
    /**
     * The content is one empty layout; the context holds no view until one is built in it.
     */
    override fun createView(ui: AnkoContext<Activity>): View = ui.verticalLayout()
  }
}
