package wellatra.com.kfashiontiy.moudles.category.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.chad.library.adapter.base.loadmore.b
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.ixlenor.fawholesale.R

class CategoryLoadMoreView : b() {
    /**
     * attachToRoot is false, so the layout root is returned and parent only supplies layout
     * params.
     */
    override fun f(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context).inflate(R.layout.view_load_more, parent, false)

    }

    /**
     * These ids must stay in view_load_more, since each override looks up one child of it.
     */
    override fun d(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_fail_view)
    }

    override fun e(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_loading_view)
    }

    override fun c(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_end_view)
    }

    override fun b(holder: BaseViewHolder): View {
        return holder.getView(R.id.load_more_load_complete_view)
    }
}
