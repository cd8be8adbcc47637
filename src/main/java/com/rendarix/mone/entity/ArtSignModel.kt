package com.rendarix.mone.entity

/**
 * An art-signature style: key is the style sent to the generator (field id2), title is shown.
 */
data class ArtSignModel(val key: String, val title: String) {
    companion object {
        private val styles = listOf(
            ArtSignModel("1", "艺术签"), ArtSignModel("2", "连笔签"), ArtSignModel("3", "商务签"),
            ArtSignModel("4", "楷书签"), ArtSignModel("5", "行书签"), ArtSignModel("6", "草体签"),
            ArtSignModel("7", "个性签"), ArtSignModel("8", "可爱签")
        )

        /** The styles of the art screen; its "paramsPosition" extra is an index into this list. */
        fun getData(): MutableList<ArtSignModel> = styles.toMutableList()

        /** The grid of MoreActivity: the same styles in the same order, so a tapped position opens that style. */
        @JvmStatic
        fun getData2(): MutableList<ArtSignModel> = getData()
    }
}
