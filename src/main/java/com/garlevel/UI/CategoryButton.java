/*
 * Button that carries a Category object given at construction; getCategory returns it, or null
 * when the context-only constructor was used.
 */
package com.garlevel.UI;

import android.content.Context;
import android.widget.Button;

import com.garlevel.domain.Category;

public class CategoryButton extends Button {
    /**
     * 一个栏目对象
     */
    private Category category;

    public Category getCategory() {
        return category;
    }

    public CategoryButton(Context context, Category category) {
        super(context);
        this.category = category;
    }

    public CategoryButton(Context context) {
        super(context);
    }
}
