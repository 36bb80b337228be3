package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import co.jones.fkuzu.R

/** View binding of homework_create_update; each field is the view with its own name as id. */
class HomeworkCreateUpdateBinding private constructor(private val rootView: View) : ViewBinding {
    val b: Button = rootView.findViewById(R.id.b)
    val c: SwitchCompat = rootView.findViewById(R.id.c)
    val d: SwitchCompat = rootView.findViewById(R.id.d)
    val e: SwitchCompat = rootView.findViewById(R.id.e)
    val f: EditText = rootView.findViewById(R.id.f)
    val g: EditText = rootView.findViewById(R.id.g)
    val h: View = rootView.findViewById(R.id.h)
    val i: View = rootView.findViewById(R.id.i)
    val j: View = rootView.findViewById(R.id.j)
    val l: View = rootView.findViewById(R.id.l)
    val m: View = rootView.findViewById(R.id.m)
    val n: View = rootView.findViewById(R.id.n)
    val o: RecyclerView = rootView.findViewById(R.id.o)
    val p: RecyclerView = rootView.findViewById(R.id.p)
    val q: RecyclerView = rootView.findViewById(R.id.q)
    val r: View = rootView.findViewById(R.id.r)
    val t: View = rootView.findViewById(R.id.t)
    val u: TextView = rootView.findViewById(R.id.u)
    val v: View = rootView.findViewById(R.id.v)
    val w: View = rootView.findViewById(R.id.w)
    val x: View = rootView.findViewById(R.id.x)
    val y: TextView = rootView.findViewById(R.id.y)
    val z: TextView = rootView.findViewById(R.id.z)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            HomeworkCreateUpdateBinding(inflater.inflate(R.layout.homework_create_update, parent, attachToParent))
    }
}
