/*
 * Hands out colors picked at random from the light_colors_array resource, through one shared
 * instance.
 */
package com.evritix.reader.util

import android.content.res.Resources
import com.evritix.reader.R
import java.util.Random

class RandomColor private constructor(res: Resources) {
    val random = Random()

    val colorList: IntArray by lazy { res.getIntArray(R.array.light_colors_array) }

    val randomColor: Int get() = colorList[random.nextInt(colorList.size)]

    companion object {
        private var instance: RandomColor? = null

        /**
         * Later calls return the first instance and ignore their res argument.
         */
        fun getInstance(res: Resources): RandomColor {
            if (instance == null) {
                instance = RandomColor(res)
            }

            return instance!!
        }
    }
}
