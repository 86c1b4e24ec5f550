/*
 * Tests of the rewards list and a single reward's redeem screen against the local web service.
 * Each UpdateUserPoints call adds 10 points, so tests set a balance of 10 or 20 against reward 1,
 * which needs 20. They then check the grid, the redeem result and the balance left on the service.
 */
package com.lanrolia.manoj.makemymoney;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RewardsTest extends ServiceTest {

    @Test
    public void rewardsShowThePointsAndTheCountrysRewards() throws Exception {
        String uid = signIn("ann@example.com", "2");
        call("UpdateUserPoints", "uid", uid);
        Rewards rewards = Robolectric.buildActivity(Rewards.class).setup().get();
        GridView grid = (GridView) rewards.findViewById(R.id.gvRewards);
        waitUntil(() -> grid.getAdapter() != null);

        assertEquals("Your points: 10", text(rewards, R.id.txtPoints));
        // Only country 2's three rewards appear.
        assertEquals(3, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        assertEquals("Mobile recharge Rs 50", text(first, R.id.grid_item_title));
        assertEquals("Points required: 20", text(first, R.id.grid_item_points));
        // Tapping a tile opens Reward with the tile's id as the RewardId extra.
        grid.performItemClick(first, 0, 0);
        assertEquals("1", nextScreen(rewards, Reward.class).getStringExtra("RewardId"));
        // Passing the first row as the view to reuse checks that a recycled view is rewritten with
        // row 1's title, points and id.
        View recycled = grid.getAdapter().getView(1, first, grid);
        assertEquals("Movie ticket", text(recycled, R.id.grid_item_title));
        assertEquals("Points required: 100", text(recycled, R.id.grid_item_points));
        assertEquals("2", text(recycled, R.id.grid_item_rewardid));
    }

    @Test
    public void rewardsOfEveryCountryWithoutASavedCountry() throws Exception {
        Rewards rewards = Robolectric.buildActivity(Rewards.class).setup().get();
        GridView grid = (GridView) rewards.findViewById(R.id.gvRewards);
        waitUntil(() -> grid.getAdapter() != null);
        // With no country saved, the grid holds five rewards, more than country 2's three.
        assertEquals(5, grid.getAdapter().getCount());
    }

    @Test
    public void redeemTakesTheRewardsPoints() throws Exception {
        String uid = signIn("ann@example.com", "2");
        call("UpdateUserPoints", "uid", uid);
        call("UpdateUserPoints", "uid", uid);
        Reward reward = showReward("1");
        assertEquals("Mobile recharge Rs 50", text(reward, R.id.txtTitle));
        assertEquals("Points required: 20", text(reward, R.id.txtPoints));
        assertEquals("A prepaid recharge of Rs 50, credited to your registered mobile number.",
                text(reward, R.id.txtDesc));

        // 20 points against a cost of 20: the redeem succeeds, returns home and leaves 0.
        reward.findViewById(R.id.btnRedeem).performClick();
        clickOk(dialog("Redeem is successful"));
        nextScreen(reward, MyActivity.class);
        assertEquals("0", call("GetUserPoints", "uid", uid));
    }

    @Test
    public void redeemIsRefusedWhenThePointsFallShort() throws Exception {
        String uid = signIn("ann@example.com", "2");
        call("UpdateUserPoints", "uid", uid);
        Reward reward = showReward("1");
        // Only 10 points: the redeem is refused, home opens anyway, and the balance stays at 10.
        reward.findViewById(R.id.btnRedeem).performClick();
        clickOk(dialog("Unable to redeem now"));
        nextScreen(reward, MyActivity.class);
        assertEquals("10", call("GetUserPoints", "uid", uid));
    }

    @Test
    public void rewardsAndRedeemSurviveAFailedRequest() throws Exception {
        // This Reward loads while the service is up; the service is then stopped for the screens
        // that follow.
        Reward reward = showReward("1");
        stopService();
        Rewards rewards = Robolectric.buildActivity(Rewards.class).setup().get();
        // Rewards must still dismiss its progress dialog and fill in the points line when its
        // request fails.
        waitUntil(() -> !rewards.progressDialog.isShowing()
                && text(rewards, R.id.txtPoints).startsWith("Your points"));
        Reward unreached = Robolectric.buildActivity(Reward.class,
                new Intent(app, Reward.class).putExtra("RewardId", "1")).setup().get();
        waitUntil(() -> !unreached.progressDialog.isShowing());

        // Redeem on the screen that loaded earlier now fails and still returns home.
        reward.findViewById(R.id.btnRedeem).performClick();
        clickOk(dialog("Unable to redeem now"));
        nextScreen(reward, MyActivity.class);
    }

    private Reward showReward(String rewardId) throws InterruptedException {
        Intent intent = new Intent(app, Reward.class).putExtra("RewardId", rewardId);
        Reward reward = Robolectric.buildActivity(Reward.class, intent).setup().get();
        // The reward has loaded once its id shows on the screen.
        waitUntil(() -> text(reward, R.id.txtRewardId).equals(rewardId));
        return reward;
    }

    /**
     * Takes a View so it can read grid rows; calls with an Activity still go to the trimming
     * ServiceTest.text.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
