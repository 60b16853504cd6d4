package com.fensania.bianjie.home

import android.app.Activity
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.setContentView

class H_TeacherVedioActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Builds the layout through the Anko component. This must come after super.onCreate.
    H_TeacherVedioActivityUI().setContentView(this)
  }

  class H_TeacherVedioActivityUI : AnkoComponent<Activity> {
    /**
     * Adds no children and returns the context's root view as the content.
     */
    override fun createView(ui: AnkoContext<Activity>): View = ui.view
  }
}
