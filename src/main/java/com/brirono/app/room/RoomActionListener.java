/*
 * Lists the callbacks that the room screen's host receives: package taps and opens, category
 * changes and clears, furniture and scene selection, list loads, purchase requests and permission
 * prompts. The furniture and character fragments call onPackageTapped, onPackageOpened,
 * onDressSelected, onSceneSelected, onSceneApplied, showPurchase and onPermissionNeeded.
 */
package com.brirono.app.room;

import com.brirono.app.room.entity.RoomDress;
import com.brirono.app.room.entity.SceneData;

import java.util.List;

// 房间界面回掉
public interface RoomActionListener {
    void onPackageTapped(String packageId); // 包裹被点击
    void onPackageOpened(String packageId); // 包裹被打开
    void onDismiss();
    void onCategoryChanged(String categoryId); // 切换分类
    void onCategoryCleared(); // 分类被清空
    void onDressSelected(RoomDress item, boolean isSwitch, boolean shouldRefresh); // 选中家具
    void onSceneSelected(SceneData item); // 选中角色
    void onDressChosen(RoomDress item, int position, boolean isCurrentCategory, boolean isSwitchCategory);
    void onSceneChosen(SceneData item, int position, boolean isCurrentCategory, boolean isSwitchCategory); // 选定角色
    void onSceneToggled(SceneData item, boolean isChecked);
    void onSceneApplied(SceneData item, boolean isCurrentCategory, boolean isSwitchCategory); // 应用角色
    void onDressListLoaded(List<RoomDress> items);
    void onSceneListLoaded(List<SceneData> items);
    void onClearAll(); // 清空所有
    /**
     * source is a label naming the screen and entry point the purchase came from.
     */
    void showPurchase(String productName, String productId, String productPrice,String source);
    void onPermissionNeeded();
}
