/*
 * Extends the int words of vs with two more banks, the reg-prefixed words and the w-numbered
 * words, and adds no methods or constructor of its own. Every field is package-private and
 * mutable, so any code in the package that holds one instance reads and writes a single shared set
 * of values. A round built with that instance changes those values in place. Each new field is
 * storage of its own: writing regh or w5 leaves the inherited h untouched.
 */
package com.google.android.gms.internal;

/**
 * A vs under the names that the StateRoundFunction rounds use: reg-prefixed words for
 * StateRoundFunction, numbered words for StateRoundFunction2. The code gives no mapping of these
 * onto the vs words, so they are fields of their own.
 */
class CipherState extends vs {
    /**
     * Java starts each of these at 0, so a read before any write yields 0. Only the listed names
     * exist, because the run skips regf, regab, regaE, regbn, regce, regcl, regcs and regcw.
     */
    int rega, regb, regc, regd, rege, regg, regh, regi, regj, regk, regl, regm, regn, rego,
            regp, regq, regr, regs, regt, regu, regv, regw, regx, regy, regz, regA, regB, regC,
            regD, regE, regF, regG, regH, regI, regJ, regK, regL, regM, regN, regO, regP, regQ,
            regR, regS, regT, regU, regV, regW, regX, regY, regZ, regaa, regac, regad, regae, regaf,
            regag, regah, regai, regaj, regak, regal, regam, regan, regao, regap, regaq, regar,
            regas, regat, regau, regav, regaw, regax, regay, regaz, regaA, regaB, regaC, regaD,
            regaF, regaG, regaH, regaI, regaJ, regaK, regaL, regaM, regaN, regaO, regaP, regaQ,
            regaR, regaS, regaT, regaU, regaV, regaW, regaX, regaY, regaZ, regba, regbb, regbc,
            regbd, regbe, regbf, regbg, regbh, regbi, regbj, regbk, regbl, regbm, regbo, regbp,
            regbq, regbr, regbs, regbt, regbu, regbv, regbw, regbx, regby, regbz, regbA, regbB,
            regbC, regbD, regbE, regbF, regbG, regbH, regbI, regbJ, regbK, regbL, regbM, regbN,
            regbO, regbP, regbQ, regbR, regbS, regbT, regbU, regbV, regbW, regbX, regbY, regbZ,
            regca, regcb, regcc, regcd, regcf, regcg, regch, regci, regcj, regck, regcm, regcn,
            regco, regcp, regcq, regcr, regct, regcu, regcv, regcx, regcy, regcz, regcA, regcB,
            regcC, regcD, regcE, regcF, regcG, regcH, regcI, regcJ, regcK, regcL, regcM;
    /**
     * The numbering skips w7, w15, w19, w48 and w57; every other index from w0 to w164 is
     * declared.
     */
    int w0, w1, w2, w3, w4, w5, w6, w8, w9, w10, w11, w12, w13, w14, w16, w17, w18, w20, w21,
            w22, w23, w24, w25, w26, w27, w28, w29, w30, w31, w32, w33, w34, w35, w36, w37, w38,
            w39, w40, w41, w42, w43, w44, w45, w46, w47, w49, w50, w51, w52, w53, w54, w55, w56,
            w58, w59, w60, w61, w62, w63, w64, w65, w66, w67, w68, w69, w70, w71, w72, w73, w74,
            w75, w76, w77, w78, w79, w80, w81, w82, w83, w84, w85, w86, w87, w88, w89, w90, w91,
            w92, w93, w94, w95, w96, w97, w98, w99, w100, w101, w102, w103, w104, w105, w106, w107,
            w108, w109, w110, w111, w112, w113, w114, w115, w116, w117, w118, w119, w120, w121,
            w122, w123, w124, w125, w126, w127, w128, w129, w130, w131, w132, w133, w134, w135,
            w136, w137, w138, w139, w140, w141, w142, w143, w144, w145, w146, w147, w148, w149,
            w150, w151, w152, w153, w154, w155, w156, w157, w158, w159, w160, w161, w162, w163, w164;
}
