package app.dungeon.game;

import android.graphics.Bitmap;

import app.dungeon.ui.DrawList;
import zaldaTra.param.GeneratorParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapParam;
import zaldaTra.param.MonsterModule;
import zaldaTra.param.MonsterParam;
import zaldaTra.param.PlayData;

// 모스터 생성기 클래스
public class MonsterGenerator extends FloorSquare {

    // 생성자
    public MonsterGenerator(MapParam mapParam) {
        super(mapParam);
    }

    // 카운트 다운 업데이트
    // < 카운터 값이 0보다 높으면, 카운터를 다운 시킨다.
    // < 카운터 값이 0이고 리셋 카운트가 트루이면, 카운터에 맥스 카운트 값을 대입한다.
    // < 카운터 값이 0이면 제너레이터를 액티베이트 한다.
    @Override
    public void onStep() {
        GeneratorParam gen = (GeneratorParam) mapParam;
        // A continuous generator that is already active does not count down.
        if (!gen.isContinuous_  ||  !gen.isActive_) {  // 제너레이터가 연속적이 아니거나 비활성화상태일때
            if (gen.count_ > 0) {                      // 카운터값이 0보다 높다면 카운터 다운시킨다.
                gen.count_--;
                return;
            }
            // Without resetCount_, count_ stays at 0 and every later call activates again. With it
            // and maxCount_ 2, counts go 2, 1, 0, and the generator activates on every third call.
            if (gen.resetCount_)                       // 카운터 값이 0이면서 리셋 카운트가 트루일때,
                gen.count_ = gen.maxCount_;            // 맥스카운트 값을 카운터값으로 대입한다.
            trigger();                                 // 제너레이터 엑티베이트를 한다.
        }
    }

    // 그리기 메소드
    // < 1. row가 0이 아니고, col이 1~3이고, 모스터 데이터 아이디가 10이면 생성기 비트맵을 그린다.
    // < 2. col이 1~3이면 "draw(drawList, 3-row, col-1)"을 실행한다.
    @Override
    public void drawWall(int row, int col, int x, int y, DrawList drawList)
    {
        GeneratorParam gen = (GeneratorParam) mapParam;         // 모스터 생성인자 프로퍼티(변수)를 받아옴
        MonsterParam monster = MonsterModule.getMonster(gen.monsterId_);   // 생성기의 모스터 아이디로 모스터를 가져온다.
        // This check matches the one in onActivate, so frameBitmaps is indexed only when it was
        // loaded. Row 0, column 0 and column 4 have no generator frame.
        if (row == 0  ||  col == 0  ||  col == 4  ||  monster.monsterDataId_ != 10) // 로우가 0이거나 컬럼이 0이거나 컬럼이 4이거나 모스터 데이터 아이디가 10이 아닐때는 생성기 비트맵을 그리지 않는다.
        {
            // The base-class draw still runs for columns 1 to 3 even when no generator bitmap is
            // drawn, so that part of the square is not skipped.
            if (col > 0  &&  col < 4) drawSquare(drawList, 3-row, col-1);  // 컬럼이 0보다 크고 4보다 작으면 3-로우와 컬럼-1 로 드로우한다.
            return;
        }
        // row 1 그룹을 그린다.
        // < 컬럼 값이 1일 때 좌표 x:0, y:227에 비트맵을 대입한다. (왼쪽)
        // < 컬럼 값이 2일 때 좌표 x:164, y:227에 비트맵을 대입한다. (중앙)
        // < 컬럼 값이 3일 때 좌표 x:x-28, y:227에 비트맵을 대입한다. (오른쪽)
        if (row == 1){
            // Frames are indexed [row][col] with both running 1 to 3. Only the right frame of row
            // 1 follows the caller's x, placed 28 pixels to its left.
            if (col == 2) drawList.addBitmap(frameBitmaps[1][2], 164, 227, null);
            else if (col == 1) drawList.addBitmap(frameBitmaps[1][1], 0, 227, null);
            else drawList.addBitmap(frameBitmaps[1][3], x-28, 227, null);
        }
        // row 2 그룹을 그린다.
        // < 컬럼 값이 1일 때 좌표 x:2, y:189에 비트맵을 대입한다. (왼쪽)
        // < 컬럼 값이 2일 때 좌표 x:186, y:189에 비트맵을 대입한다. (중앙)
        // < 컬럼 값이 3일 때 좌표 x:363, y:189에 비트맵을 대입한다. (오른쪽)
        else if (row == 2){
            if (col == 2) drawList.addBitmap(frameBitmaps[2][2], 186, 189, null);
            else if (col == 1) drawList.addBitmap(frameBitmaps[2][1], 2, 189, null);
            else drawList.addBitmap(frameBitmaps[2][3], 363, 189, null);
        }
        // row 3 그룹을 그린다.
        // < 컬럼 값이 1일 때 좌표 x:59, y:167에 비트맵을 대입한다. (왼쪽)
        // < 컬럼 값이 2일 때 좌표 x:196, y:167에 비트맵을 대입한다. (중앙)
        // < 컬럼 값이 3일 때 좌표 x:330, y:167에 비트맵을 대입한다. (우측)
        else if (row == 3){
            if (col == 2) drawList.addBitmap(frameBitmaps[3][2], 196, 167, null);
            else if (col == 1) drawList.addBitmap(frameBitmaps[3][1], 59, 167, null);
            else drawList.addBitmap(frameBitmaps[3][3], 330, 167, null);
        }
        // A row outside 1 to 3 draws no frame here but still reaches this call.
        if (col>0 && col<4) drawSquare(drawList, 3-row, col-1);
    }

    // 생성기를 업데이트한다.
    // < 1. 딜레잉 상태면
    // < 2. 모스터와 파티가 모두 존재하지 않을 때
    // < 3. 딜레잉을 풀고 모스터를 생성한다(이때 업데이트는 false를 반환함).
    // < 4. 그 외 딜레잉 상태면 true를 반환함.
    // < 5. 액티브 상태가 아니면, 업데이트는 true를 반환함.
    // < 6. 제너레이트 카운터를 1씩 올려가다...
    // < 7. 카운터가 제너레이트 레이트보다 클 때
    // < 8. 몬스터와 파티가 존재하지 않으면,
    // < 9. 몬스터를 제너레이션 하고, 카운터를 0으로 설정한다.
    // < 10. 제너레이션 카운터를 1씩 추가하다가,
    // < 11. 카운터가 허용 제너레이션과 같아지면,
    // (COUNT TO THE MAX ALLOWED GENERATED AND THEN TURN OFF)
    // < 12. 제너레이션 카운터를 0으로 설정하고
    // < 13. 액티브 상태를 반전한다.
    // < 14. 몬스터나 파티가 있으면 카운터를 되돌린다.
    @Override
    public boolean updateChange() {
        GeneratorParam gen = (GeneratorParam) mapParam; // 제너레이터매개체에 맵파람값을 대입한다.
        // A delayed spawn waits until the square holds neither monsters nor the party. It is the
        // only case that returns false.
        if (gen.delaying_) {                            // 제너레이터매개체.딜레잉상태 여부
            if (!gen.hasMons_ && !gen.hasParty_) {      // 몬스터도 없고 파티도 없을때
                gen.delaying_ = false;                  // 딜레잉 해제
                generateMonsters();                     // 몬스터 생성
                return false;                           // false 반환
            }
            return true;
        }
        if (!gen.isActive_)                             // 액티브가 아니면 true 반환
            return true;
        // With genrate_ 3, the spawn is tried on the fourth active call after a reset.
        if (++gen.genCounter_ > gen.genrate_) {         // 카운터 증가 > 제너레이션
            if (!gen.hasMons_ && !gen.hasParty_) {      // 몬스터도 없고 파티도 존재하지않을 때
                generateMonsters();                     // 몬스터를 생성한다.
                gen.genCounter_ = 0;                    // 카운터를 0로 설정한다.
                // With maxGen_ 0 or below, this equality is never reached, so the generator never
                // switches itself off.
                if (++gen.genCounter2_ == gen.maxGen_) { // 카운터를 증가시킨다.
                    gen.genCounter2_ = 0;               // 카운터를 0으로 설정한다.
                    gen.isActive_ = !gen.isActive_;     // 반전된 값이 대입된다.
                }
            } else gen.genCounter_--;                   // 카운터를 1 감소시킨다.
        }
        return true;
    }

    // 제너레이터의 충전을 설정한다.
    // < 1. 연속적이고
    // < 2. 현재 활성상태일때
    // < 3. 액티베이트를 실행한다.
    // < 4. 그 외에 카운터 값이 맥스 카운터보다 작을때,
    // < 5. 카운터 값을 추가한다.
    @Override
    public void onRelease() {                           // 충전하다.
        GeneratorParam gen = (GeneratorParam) mapParam; // 제너레이터 매개체에 맵 매개체를 대입한다.
        // A continuous, active generator is toggled instead of gaining a charge.
        if (gen.isContinuous_ && gen.isActive_)         // 연속적이고 현재 액티브일때,
            trigger();                                  // 액티베이트를 실행한다.
        else {
            int count = gen.count_;                     // 카운터 값을 카운트에 대입한다.
            // count_ never rises above maxCount_.
            if (count < gen.maxCount_)                  // 현재 카운터 값이 제네레이터 맥스 카운터 값보다 작을 때,
                gen.count_ = count+1;                   // 카운터 값을 증가시킨다.
        }
    }

    // 이미지를 로딩하는 메소드
    @Override
    public void onActivate() {
        int monsterId = ((GeneratorParam) mapParam).monsterId_;    // 제너레이터의 모스터 아이디를 변수에 대입한다.
        MonsterParam monster = MonsterModule.getMonster(monsterId); // 모스터 아이디로 모스터를 가져온다.
        if (monster.monsterDataId_ != 10) return;                   // 모스터 데이터 아이디가 10이 아니면 메소드를 종료한다.

        frameBitmaps = new Bitmap[4][5];    											// row 1~3, col 1~3 비트맵
        frameBitmaps[1][1] = MapCell.loadMapBitmap("generator11.gif");  // 생성기 bitmap 로딩
        frameBitmaps[1][2] = MapCell.loadMapBitmap("generator12.gif");
        frameBitmaps[1][3] = MapCell.loadMapBitmap("generator13.gif");
        frameBitmaps[2][1] = MapCell.loadMapBitmap("generator21.gif");
        frameBitmaps[2][2] = MapCell.loadMapBitmap("generator22.gif");
        frameBitmaps[2][3] = MapCell.loadMapBitmap("generator23.gif");
        frameBitmaps[3][1] = MapCell.loadMapBitmap("generator31.gif");
        frameBitmaps[3][2] = MapCell.loadMapBitmap("generator32.gif");
        frameBitmaps[3][3] = MapCell.loadMapBitmap("generator33.gif");
    }

    // 이미지 release
    // < 1. 제너레이터의 모스터 데이터 아이디가 10이 아닐때 메소드 종료한다.
    // < 2. 프레임 비트맵을 해제한다.
    @Override
    public void onDeactivate() {
        int monsterId = ((GeneratorParam) mapParam).monsterId_;
        MonsterParam monster = MonsterModule.getMonster(monsterId);
        if (monster.monsterDataId_ != 10) return;
        frameBitmaps = null;
        MapCell.releaseMapBitmap("generator11.gif");
        MapCell.releaseMapBitmap("generator12.gif");
        MapCell.releaseMapBitmap("generator13.gif");
        MapCell.releaseMapBitmap("generator21.gif");
        MapCell.releaseMapBitmap("generator22.gif");
        MapCell.releaseMapBitmap("generator23.gif");
        MapCell.releaseMapBitmap("generator31.gif");
        MapCell.releaseMapBitmap("generator32.gif");
        MapCell.releaseMapBitmap("generator33.gif");

    }

    // 맵핑된 객체(모스터 생성기)를 활성화 시킨다.
    // < 1. 연속적일때,
    // < 2. 실행상태를 반전시킨다.
    // < 3. 몬스터와 파티가 존재하지 않을때,
    // < 4. 모스터를 생성한다.
    // < 5. 그 외에는 딜레잉 상태를 true로 하고,
    // < 6. 제너레이터의 좌표를 복사하여 MapModule의 변경 목록에 추가한다.
    @Override
    public void trigger() {
        GeneratorParam gen = (GeneratorParam) mapParam;
        if (gen.isContinuous_) {                                // 연속적인지 여부
            // A continuous generator only toggles its state here. Its monsters come from
            // updateChange.
            gen.isActive_ = !gen.isActive_;
        }
        else if (!gen.hasMons_ && !gen.hasParty_)               // 몬스터와 파티가 모두 없는 경우
            generateMonsters();
        else {
            // The spawn is postponed until updateChange sees the square empty. The square's
            // coordinate is queued with MapModule.
            gen.delaying_ = true;                               // 딜레잉으로 설정하고, 제너레이터의 좌표를 복사하여 추가한다.
            MapModule.addMapToChange(gen.coord_.clone());
        }
    }

    // 모스터 생성기에서 모스터를 생성한다.
    // < 1. 사용된 서브스퀘어 플래그를 만든다.   true / false
    // < 2. 생성 수가 5면 1~4 사이의 난수로 정한다.
    // < 3. 생성 수만큼
    // < 4. 모스터를 복사한다.
    // < 5. 던전에 모스터를 추가한다.
    // < 6. subsquare가 5가 아니면
    // < 7. 0~3까지 난수로 시작해서 비어 있는 서브스퀘어를 찾는다.
    // < 8. 몬스터의 위치를 좌표와 subsquare로 지정한다.
    // < 9. 파티와 같은 층이면 모스터를 갱신한다.
    public final void generateMonsters() {
        GeneratorParam gen = (GeneratorParam) mapParam;
        // Marks which of the four subsquares have already received a monster in this batch.
        boolean[] taken = new boolean[4];                   // 사용된 서브스퀘어 플래그 (T/F) 값

        int numAll = gen.numToGen;                          // 생성할 모스터 수를 변수에 대입한다.
        // A count of 5 is replaced by a random count from 1 to 4.
        if (numAll == 5) numAll = DungeonState.random.nextInt(4)+1; // 생성 수가 5면 난수를 대입한다.

        for (int i=0; i<numAll; i++) {                      // 0부터 생성 수보다 작을때까지,
            MonsterParam monster = MonsterModule.getMonster(MonsterModule.copyMonster(gen.monsterId_)); // 해당 모스터를 복사한다.
            // Only the copy loses the sample flag, so the generator's own monster id stays a
            // sample for later copies.
            monster.isGeneratorSample_ = false;             // 복사본은 생성기 샘플이 아니다.
            int subsq = monster.subsquare_;                 // 현재 monster의 subsquare값을 대입한다.
            // A subsquare of 5 is kept as is. Any other value is replaced by a random free one.
            if (subsq != 5){                                // 서브 스퀘어값이 "5"가 아닐때
                subsq = DungeonState.random.nextInt(4);     // 0~3까지 난수로 subsq를 지정하고
                // Scans forward and wraps from 3 to 0 until it finds a slot this batch has not
                // used.
                while (taken[subsq])                        // 이미 사용된 서브스퀘어면
                    subsq = (subsq+1) % 4;                  // 다음 서브스퀘어로 넘어간다.
                taken[subsq] = true;                        // 해당 서브스퀘어를 사용됨으로 표시한다.
            }
            // Filed under its own subsquare, so it does not replace a copy already placed there.
            monster.subsquare_ = subsq;
            Monster newMon = DungeonState.addMonster(monster);// 복사된 모스터를 던전에 추가한다.
            newMon.moveTo(gen.coord_, subsq);               // 생성기의 좌표와 서브스퀘어로 위치를 지정한다.
            // Only monsters on the party's level are refreshed.
            if (newMon.param.coord_.level_ == PlayData.getPartyLevel()) // 해당 모스터가 플레이어가 위치한 층과 같다면,
                newMon.refresh();                           // 보여주고
        }
    }

}
