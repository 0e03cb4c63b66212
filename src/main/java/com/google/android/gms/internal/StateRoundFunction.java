/*
 * Mutates the fields of one shared CipherState object through a long fixed sequence of AND, OR,
 * XOR and complement steps. StateRoundFunction keeps a reference to that object, and its apply
 * method reads and rewrites the fields in place. Many steps read a field before writing it, so the
 * values one call leaves behind are the starting values of the next call on the same state. Many
 * fields also serve as scratch space: they are overwritten, read by a few following steps, then
 * overwritten again, so the steps must run in exactly the given order. Only bitwise operators are
 * used, so each bit position of every field is computed from the same bit position of the
 * operands, with no carries or overflow.
 */
package com.google.android.gms.internal;

/**
 * Holds no data of its own beyond the one CipherState reference. apply works entirely by reading
 * and rewriting fields of that object, so two instances built over the same CipherState act on the
 * same values and see each other's changes.
 */
final class StateRoundFunction implements RoundFunction {
  /**
   * Set once by the constructor and never reassigned in this class. Every step in apply
   * dereferences it, so a null here shows up as a NullPointerException at the first step rather
   * than at construction time.
   */
  private CipherState state;
  
  /**
   * Stores the given reference as is, with no null check and no copy. The caller keeps sharing the
   * same CipherState, and any fields it changes between calls feed straight into the next round.
   */
  StateRoundFunction(CipherState state) {
    this.state = state;
  }
  
  // Runs one fixed bitwise mixing round over the shared state; the arguments are not read.
  @Override
  public final void apply(byte[] input, byte[] output) {
    // Reads regaN before writing it, like many steps below, so the result depends on what the
    // previous call or the owner of the state left there; the fields are never reset. Worked bits:
    // regaR 1010 and old regaN 0110 give 1100.
    this.state.regaN = this.state.regaR ^ this.state.regaN;
    // XOR with 0xFFFFFFFF, the int literal -1, flips every bit, so this clears each bit of regaN
    // that is set in regbr. Continuing the example, regaN 1100 with regbr 0100 becomes 1000. regbr
    // still holds the value it had on entry to the call.
    this.state.regaN &= this.state.regbr ^ 0xFFFFFFFF;
    this.state.regaN = this.state.regC ^ this.state.regaN;
    this.state.regao = this.state.regaN ^ this.state.regao;
    // Operand order matters: this keeps the bits of regbt where regao is clear, which differs from
    // clearing regbt's bits out of regao. With regbt 0110 and regao 0011 the result is 0100.
    this.state.regao = this.state.regbt & (this.state.regao ^ 0xFFFFFFFF);
    this.state.regao = this.state.regcv ^ this.state.regao;
    // regU takes its mixed value here and then serves as an operand in many steps while staying
    // fixed, until it is recomputed from regM and regC further down.
    this.state.regU = this.state.regao ^ this.state.regU;
    // regao is reused as scratch. Its previous value has already been folded into regU, so
    // overwriting it loses nothing later steps need. From here it holds regU with the bits of
    // regci cleared.
    this.state.regao = this.state.regU & (this.state.regci ^ 0xFFFFFFFF);
    // These four steps overwrite regcv, regbt, regaN and regC with combinations of regM and regU.
    // Their earlier values were read above, so moving any of those reads below this point would
    // change the result.
    this.state.regcv = this.state.regM & this.state.regao;
    this.state.regbt = this.state.regM & (this.state.regU ^ 0xFFFFFFFF);
    this.state.regaN = this.state.regM & this.state.regU;
    this.state.regC = this.state.regU & this.state.regci;
    // regC now equals regU AND regci, so clearing regC's bits from regci leaves regci AND NOT
    // regU. Example: regci 1100 and regU 1010 give regC 1000 and regaR 0100, the same as 1100 AND
    // 0101.
    this.state.regaR = this.state.regci & (this.state.regC ^ 0xFFFFFFFF);
    this.state.regbB = this.state.regC ^ this.state.regbB;
    this.state.regaN = this.state.regC ^ this.state.regaN;
    // regH must be taken before the next line widens regaN with an OR. Swapping the two would make
    // regH equal to regay AND (regaN OR regay), which is just regay.
    this.state.regH = this.state.regay & this.state.regaN;
    this.state.regaN |= this.state.regay;
    this.state.regcD = this.state.regM & this.state.regC;
    this.state.regcD = this.state.regU ^ this.state.regcD;
    this.state.regcD |= this.state.regay;
    // regcr is folded with regC rather than replaced, so its entry value still reaches regaw and
    // regaH below. It is replaced outright a few steps later, when it is reused as scratch.
    this.state.regcr = this.state.regC ^ this.state.regcr;
    this.state.regaw = this.state.regay & this.state.regcr;
    this.state.regaw = this.state.regbB ^ this.state.regaw;
    this.state.regaH = this.state.regcr | this.state.regay;
    this.state.regaH = this.state.regbB ^ this.state.regaH;
    // regag is built in four in-place steps, each reading the previous result. It is finished with
    // regcD further down before it feeds regcr.
    this.state.regag = this.state.regU ^ this.state.regag;
    this.state.regag &= this.state.regay;
    this.state.regag = this.state.regcr ^ this.state.regag;
    this.state.regag &= this.state.regE ^ 0xFFFFFFFF;
    // regcr now becomes regU OR regci. The masks built from it in the next steps depend on that
    // exact value, and a few steps further on it is narrowed in place.
    this.state.regcr = this.state.regU | this.state.regci;
    this.state.regbB = this.state.regM & (this.state.regcr ^ 0xFFFFFFFF);
    this.state.regbB = this.state.regci ^ this.state.regbB;
    this.state.regbB &= this.state.regay;
    // The same product of regM and regcr is computed again a few steps later. In between, regcF
    // has already been consumed by regaQ and regbB, so the recomputation starts a fresh value
    // rather than undoing anything.
    this.state.regcF = this.state.regM & this.state.regcr;
    this.state.regcF = this.state.regaR ^ this.state.regcF;
    this.state.regaQ = this.state.regay | this.state.regcF;
    this.state.regaQ = this.state.regbp ^ this.state.regaQ;
    this.state.regbB = this.state.regcF ^ this.state.regbB;
    this.state.regbB &= this.state.regE ^ 0xFFFFFFFF;
    this.state.regcF = this.state.regM & this.state.regcr;
    // Clearing regci's bits from regU OR regci leaves regU AND NOT regci. Example: regU 1010 and
    // regci 1100 give regcr 1110, then 0010, equal to 1010 AND 0011. The line before used the
    // wider value and the line after uses this one, so the order of these three steps fixes the
    // result.
    this.state.regcr &= this.state.regci ^ 0xFFFFFFFF;
    this.state.regcF = this.state.regcr ^ this.state.regcF;
    this.state.regcF = this.state.regay | this.state.regcF;
    this.state.regbp = this.state.regM & (this.state.regcr ^ 0xFFFFFFFF);
    this.state.regbp = this.state.regao ^ this.state.regbp;
    this.state.regbp &= this.state.regay ^ 0xFFFFFFFF;
    // regaV becomes regci AND NOT regU, which matches the value put into regaR near the start of
    // the round, because none of regci, regU or regaR changes in between.
    this.state.regaV = this.state.regci & (this.state.regU ^ 0xFFFFFFFF);
    this.state.regg = this.state.regaV ^ this.state.regg;
    // The same masked value, regg AND NOT regay, is built twice, here and four steps below. regav
    // consumes this copy before regaQ is reused to hold the second.
    this.state.regav = this.state.regg & (this.state.regay ^ 0xFFFFFFFF);
    this.state.regav = this.state.regbt ^ this.state.regav;
    this.state.regav = this.state.regE | this.state.regav;
    this.state.regav = this.state.regaQ ^ this.state.regav;
    this.state.regaQ = this.state.regg & (this.state.regay ^ 0xFFFFFFFF);
    this.state.regaQ = this.state.regU ^ this.state.regaQ;
    this.state.regaQ = this.state.regE | this.state.regaQ;
    this.state.regbt = this.state.regM & this.state.regaV;
    this.state.regbt = this.state.regcr ^ this.state.regbt;
    this.state.regbp = this.state.regbt ^ this.state.regbp;
    this.state.regbp = this.state.regE | this.state.regbp;
    // regcr is reused a third time, now as regU XOR regci. It keeps this value until it is
    // recomputed from regM and regaV much further down, so each repeated mask of regM by regcr
    // below sees the same operand.
    this.state.regcr = this.state.regU ^ this.state.regci;
    this.state.regcv = this.state.regcr ^ this.state.regcv;
    this.state.regcD = this.state.regcv ^ this.state.regcD;
    this.state.regag = this.state.regcD ^ this.state.regag;
    // The product regM AND NOT regcr is recomputed here, again a few steps below, and once more
    // later. Each copy goes into a different field and feeds a different chain.
    this.state.regcD = this.state.regM & (this.state.regcr ^ 0xFFFFFFFF);
    this.state.regcD = this.state.regaR ^ this.state.regcD;
    this.state.regcF = this.state.regcD ^ this.state.regcF;
    this.state.regbp = this.state.regcF ^ this.state.regbp;
    this.state.regcF = this.state.regM & (this.state.regcr ^ 0xFFFFFFFF);
    this.state.regcF = this.state.regao ^ this.state.regcF;
    this.state.regcF &= this.state.regay;
    this.state.regcF = this.state.regg ^ this.state.regcF;
    this.state.regcF &= this.state.regE ^ 0xFFFFFFFF;
    this.state.regcF = this.state.regaw ^ this.state.regcF;
    // regac AND NOT regcF: bits survive only where regac is set and the chain just built is clear.
    // regac is not changed until it is folded with regcu late in the round, so this step uses its
    // entry value.
    this.state.regcF = this.state.regac & (this.state.regcF ^ 0xFFFFFFFF);
    this.state.regaw = this.state.regM & this.state.regcr;
    this.state.regaw = this.state.regao ^ this.state.regaw;
    this.state.regaw &= this.state.regay ^ 0xFFFFFFFF;
    this.state.regaw = this.state.regC ^ this.state.regaw;
    this.state.regaw &= this.state.regE ^ 0xFFFFFFFF;
    this.state.regaw = this.state.regaH ^ this.state.regaw;
    this.state.regaw &= this.state.regac;
    this.state.regaw = this.state.regbp ^ this.state.regaw;
    // regbz takes the chain result folded into its old value. The next block uses the new regbz to
    // mask regbN, regX, regai, regby, regbU, regan and regbQ, so those steps must stay after this
    // fold.
    this.state.regbz = this.state.regaw ^ this.state.regbz;
    // ANDing with regbz keeps only the bits of regbN where regbz is set. A zero regbz clears regbN
    // entirely, so the next line then just copies regaa.
    this.state.regbN &= this.state.regbz;
    this.state.regbN = this.state.regaa ^ this.state.regbN;
    // regaa is overwritten only after the line above has read its old value. From here it holds
    // regaM folded with regbz AND regbw.
    this.state.regaa = this.state.regbz & this.state.regbw;
    this.state.regaa = this.state.regaM ^ this.state.regaa;
    this.state.regX &= this.state.regbz;
    this.state.regX = this.state.regi ^ this.state.regX;
    this.state.regX &= this.state.regcf;
    this.state.regai |= this.state.regbz;
    this.state.regai = this.state.regbw ^ this.state.regai;
    this.state.regX = this.state.regai ^ this.state.regX;
    // regX is folded with regM after the regai, regbw and regbz terms are combined. The new regX
    // and regam then produce the next group of masks.
    this.state.regX = this.state.regX ^ this.state.regM;
    // From regX and regam this group derives the two-input masks the following steps need. With
    // regX 1100 and regam 1010: regai 1000, regbw 0010, regi 0100, regaw 0110, regbp 1110, regaH
    // 0010. So regbw and regaH hold the same value here, until later steps change each separately.
    this.state.regai = this.state.regX & this.state.regam;
    this.state.regbw = this.state.regam & (this.state.regai ^ 0xFFFFFFFF);
    this.state.regi = this.state.regX & (this.state.regam ^ 0xFFFFFFFF);
    this.state.regaM = this.state.rego & this.state.regX;
    this.state.regaw = this.state.regX ^ this.state.regam;
    this.state.regbp = this.state.regam | this.state.regX;
    this.state.regaH = this.state.regam & (this.state.regX ^ 0xFFFFFFFF);
    // regby is replaced by regbz AND NOT its old value, so bits set in regby on entry are cleared
    // and bits clear in it are copied from regbz. Example: regbz 1010 and regby 0011 give 1000.
    this.state.regby = this.state.regbz & (this.state.regby ^ 0xFFFFFFFF);
    this.state.regby = this.state.regd ^ this.state.regby;
    this.state.regby = this.state.regcf & (this.state.regby ^ 0xFFFFFFFF);
    this.state.regby = this.state.regbN ^ this.state.regby;
    // regy is folded here and keeps this value through the long stretch that follows. It is next
    // rewritten only at the end of the regc block, so every read of regy before that point sees
    // this result.
    this.state.regy = this.state.regby ^ this.state.regy;
    this.state.regby = this.state.regy | this.state.regaI;
    this.state.regby = this.state.regaI ^ this.state.regby;
    this.state.regby &= this.state.regS ^ 0xFFFFFFFF;
    // The complement of regy: all bits are flipped, and the AND with -1 keeps every bit, so regbN
    // is plain NOT regy. For example, low bits 0101 become 1010.
    this.state.regbN = ((this.state.regy ^ 0xFFFFFFFF) & 0xFFFFFFFF);
    this.state.regd = this.state.regaI & (this.state.regy ^ 0xFFFFFFFF);
    this.state.regd = this.state.regS | this.state.regd;
    // regao here holds regaI XOR regy. It is not rewritten until the regc block, so the regaC step
    // much further down still reads this value.
    this.state.regao = this.state.regaI ^ this.state.regy;
    this.state.regg = this.state.regao & this.state.regS;
    this.state.regcD = this.state.regy | this.state.regaI;
    this.state.regbU &= this.state.regbz;
    this.state.regbU = this.state.regcm ^ this.state.regbU;
    this.state.regbU = this.state.regcf & (this.state.regbU ^ 0xFFFFFFFF);
    this.state.regan = this.state.regbz & (this.state.regan ^ 0xFFFFFFFF);
    this.state.regan = this.state.regr ^ this.state.regan;
    this.state.regbU = this.state.regan ^ this.state.regbU;
    // regaP is folded with the regbU chain. Both following steps compute regaP AND NOT regbs, so
    // regbU and regan leave this point holding identical values. The next call reads them back at
    // its regbU and regan steps.
    this.state.regaP = this.state.regbU ^ this.state.regaP;
    this.state.regbU = this.state.regaP & (this.state.regbs ^ 0xFFFFFFFF);
    this.state.regan = this.state.regaP & (this.state.regbs ^ 0xFFFFFFFF);
    this.state.regbQ &= this.state.regbz;
    this.state.regbQ = this.state.regcj ^ this.state.regbQ;
    this.state.regbQ = this.state.regcf & (this.state.regbQ ^ 0xFFFFFFFF);
    this.state.regbQ = this.state.regaa ^ this.state.regbQ;
    // regQ is folded with the regbQ chain. regbQ is then reused to hold regbu AND NOT regQ, and
    // regaa becomes NOT regQ. This regQ is read by many steps until it is rewritten from regaS and
    // regM in the regA block.
    this.state.regQ = this.state.regbQ ^ this.state.regQ;
    this.state.regbQ = this.state.regbu & (this.state.regQ ^ 0xFFFFFFFF);
    this.state.regaa = this.state.regQ ^ 0xFFFFFFFF;
    // regcr still holds regU XOR regci, so regcj starts as regM AND NOT (regU XOR regci) before
    // regci, regay and regbt are folded in.
    this.state.regcj = this.state.regM & (this.state.regcr ^ 0xFFFFFFFF);
    this.state.regcj = this.state.regci ^ this.state.regcj;
    this.state.regcj |= this.state.regay;
    this.state.regcj = this.state.regbt ^ this.state.regcj;
    this.state.regbB = this.state.regcj ^ this.state.regbB;
    this.state.regcF = this.state.regbB ^ this.state.regcF;
    // regbr absorbs the result of the large chain, and the new value drives the next block, where
    // it is ORed into or masked out of most fields. The first step of the round read the older
    // regbr, so the two uses are not interchangeable.
    this.state.regbr = this.state.regcF ^ this.state.regbr;
    // regcB keeps only the bits where the new regbr is clear, then takes regcx's old value folded
    // in. regcx is overwritten on the very next step, so this read must stay first.
    this.state.regcB &= this.state.regbr ^ 0xFFFFFFFF;
    this.state.regcB = this.state.regcx ^ this.state.regcB;
    this.state.regcx = this.state.regbr | this.state.regaK;
    this.state.regcx = this.state.regbv ^ this.state.regcx;
    this.state.regcx = this.state.regaT & (this.state.regcx ^ 0xFFFFFFFF);
    this.state.regcx = this.state.rega ^ this.state.regcx;
    // ORing in regaF sets every bit that regaF has, whatever the chain produced. regcx keeps this
    // value until it is folded with regcb and regU further down.
    this.state.regcx |= this.state.regaF;
    this.state.regaS &= this.state.regbr ^ 0xFFFFFFFF;
    this.state.regaS = this.state.regbI ^ this.state.regaS;
    this.state.regaS = this.state.regaT & (this.state.regaS ^ 0xFFFFFFFF);
    this.state.regbM = this.state.regbr & (this.state.regbM ^ 0xFFFFFFFF);
    this.state.regbM = this.state.regch ^ this.state.regbM;
    this.state.regbI = this.state.regaK & (this.state.regbr ^ 0xFFFFFFFF);
    this.state.regbI = this.state.regch ^ this.state.regbI;
    this.state.regaO = this.state.regbr | this.state.regaO;
    this.state.regaO = this.state.regcy ^ this.state.regaO;
    this.state.regaO = this.state.regaT & (this.state.regaO ^ 0xFFFFFFFF);
    this.state.regaO = this.state.regbM ^ this.state.regaO;
    this.state.regW = this.state.regbr | this.state.regW;
    this.state.regW = this.state.regR ^ this.state.regW;
    this.state.regW &= this.state.regaT;
    this.state.regW = this.state.regbI ^ this.state.regW;
    this.state.regW |= this.state.regaF;
    this.state.regW = this.state.regaO ^ this.state.regW;
    // regbC absorbs the regW chain and drives the following group, combined with regX, regai,
    // regbp, regam, regi and regaH. Those masks came from the regX block, so that block must have
    // run first.
    this.state.regbC = this.state.regW ^ this.state.regbC;
    // regW is reused: its chain value was folded into regbC one line up, so it is free to hold
    // regbC AND NOT regX here.
    this.state.regW = this.state.regbC & (this.state.regX ^ 0xFFFFFFFF);
    this.state.regW = this.state.regaH ^ this.state.regW;
    this.state.regW = this.state.rego & this.state.regW;
    this.state.regaO = this.state.regbC & (this.state.regX ^ 0xFFFFFFFF);
    this.state.regaO = this.state.regX ^ this.state.regaO;
    this.state.regW = this.state.regaO ^ this.state.regW;
    this.state.regbI = this.state.regbC & this.state.regai;
    this.state.regbI = this.state.regaw ^ this.state.regbI;
    this.state.regaM = this.state.regbI ^ this.state.regaM;
    // regR is rewritten only after the regW chain above consumed its old value. It now holds regbC
    // AND NOT regai, which is narrowed and then widened by rego in the next steps.
    this.state.regR = this.state.regbC & (this.state.regai ^ 0xFFFFFFFF);
    this.state.regbM = this.state.regR & (this.state.rego ^ 0xFFFFFFFF);
    this.state.regbM = this.state.regbI ^ this.state.regbM;
    this.state.regR = this.state.rego | this.state.regR;
    this.state.regR = this.state.regaO ^ this.state.regR;
    this.state.regaO = this.state.regbC & (this.state.regbp ^ 0xFFFFFFFF);
    this.state.regaO = this.state.regbp ^ this.state.regaO;
    this.state.regaO |= this.state.rego;
    this.state.regbI = this.state.regbC & this.state.regbp;
    this.state.regbI = this.state.regi ^ this.state.regbI;
    // regcy is reused twice: first as regaw XOR (regbC AND regX) for regbB below, then reset to
    // the three-way XOR of regX, regbC and rego. The regbB step must therefore run between those
    // two assignments.
    this.state.regcy = this.state.regbC & this.state.regX;
    this.state.regcy = this.state.regaw ^ this.state.regcy;
    // regaw is overwritten after regbI and regcy have read its regX XOR regam value. The two steps
    // leave it as regam OR regbC, because folding regam back into regbC AND NOT regam sets exactly
    // the bits of either.
    this.state.regaw = this.state.regbC & (this.state.regam ^ 0xFFFFFFFF);
    this.state.regaw = this.state.regam ^ this.state.regaw;
    this.state.regch = this.state.regbC & (this.state.regam ^ 0xFFFFFFFF);
    this.state.regch &= this.state.rego ^ 0xFFFFFFFF;
    this.state.regch = this.state.regaw ^ this.state.regch;
    this.state.regaw = this.state.regbC & this.state.regai;
    this.state.rega = this.state.regbC & this.state.regaH;
    this.state.rega = this.state.regam ^ this.state.rega;
    this.state.regbv = this.state.regbC & (this.state.regai ^ 0xFFFFFFFF);
    this.state.regbv = this.state.regaH ^ this.state.regbv;
    this.state.regcF = this.state.regbC & this.state.regi;
    this.state.regbB = this.state.regbC & this.state.regam;
    this.state.regbB = this.state.regi ^ this.state.regbB;
    this.state.regbB &= this.state.rego ^ 0xFFFFFFFF;
    this.state.regbB = this.state.regcy ^ this.state.regbB;
    this.state.regcy = this.state.regX ^ this.state.regbC;
    this.state.regcy = this.state.regcy ^ this.state.rego;
    // regbw has held regam AND NOT regX since the regX group. Folding regbC into it and clearing
    // the result from rego gives rego AND NOT (regbw XOR regbC), before regaw is folded in.
    this.state.regbw = this.state.regbw ^ this.state.regbC;
    this.state.regbw = this.state.rego & (this.state.regbw ^ 0xFFFFFFFF);
    this.state.regbw = this.state.regaw ^ this.state.regbw;
    this.state.regbp = this.state.regbC & (this.state.regbp ^ 0xFFFFFFFF);
    this.state.regbp = this.state.rego | this.state.regbp;
    this.state.regbp = this.state.rega ^ this.state.regbp;
    this.state.regai = this.state.regbC & this.state.regai;
    this.state.regai = this.state.regam ^ this.state.regai;
    this.state.regai = this.state.rego & this.state.regai;
    this.state.regai = this.state.regaw ^ this.state.regai;
    // regaK is folded with regbr before regaS reads it, then reused as scratch for two more
    // values. After the last step of this group it holds the complement of the newly folded regci.
    this.state.regaK = this.state.regaK ^ this.state.regbr;
    this.state.regaS = this.state.regaK ^ this.state.regaS;
    this.state.regaK = this.state.regbr | this.state.regcz;
    this.state.regaK = this.state.regs ^ this.state.regaK;
    this.state.regbL = this.state.regaK ^ this.state.regbL;
    this.state.regbL &= this.state.regaF ^ 0xFFFFFFFF;
    this.state.regaK = this.state.regcA & (this.state.regbr ^ 0xFFFFFFFF);
    this.state.regaK = this.state.regcC ^ this.state.regaK;
    this.state.regci = this.state.regaK ^ this.state.regci;
    this.state.regaK = this.state.regci ^ 0xFFFFFFFF;
    this.state.regs = this.state.regaJ & this.state.regbr;
    this.state.regs = this.state.regaf ^ this.state.regs;
    // regI is folded, then paired with regbu to build the masks used in the regA block. With regI
    // 1100 and regbu 1010: regs 0100, rega 0010, regi 1000, regcj 0010, regbt 0110, regaR 1110,
    // regcv 0100, and regcm is NOT regI. So rega equals regcj and regs equals regcv when this
    // group ends.
    this.state.regI = this.state.regs ^ this.state.regI;
    this.state.regs = this.state.regI & (this.state.regbu ^ 0xFFFFFFFF);
    this.state.rega = this.state.regbu & (this.state.regI ^ 0xFFFFFFFF);
    this.state.regi = this.state.regI & this.state.regbu;
    this.state.regcj = this.state.regbu & (this.state.regi ^ 0xFFFFFFFF);
    this.state.regbt = this.state.regI ^ this.state.regbu;
    this.state.regr = this.state.regbt & this.state.regQ;
    this.state.regcm = this.state.regI ^ 0xFFFFFFFF;
    this.state.regaR = this.state.regI | this.state.regbu;
    this.state.regcv = this.state.regaR & (this.state.regbu ^ 0xFFFFFFFF);
    this.state.regcb = this.state.regbr | this.state.regcb;
    this.state.regcb = this.state.regbk ^ this.state.regcb;
    this.state.regcb &= this.state.regaT;
    this.state.regcA = this.state.regbr & (this.state.regcA ^ 0xFFFFFFFF);
    this.state.regcA = this.state.regcC ^ this.state.regcA;
    // regbe absorbs the regcA chain. regcA is then reused for regbe AND regbs and is not read
    // again in this call; regcC becomes regbe AND NOT regaP and is next read near the end, when
    // regU is folded into it.
    this.state.regbe = this.state.regcA ^ this.state.regbe;
    this.state.regcA = this.state.regbe & this.state.regbs;
    this.state.regcC = this.state.regbe & (this.state.regaP ^ 0xFFFFFFFF);
    this.state.regck = this.state.regbr | this.state.regck;
    this.state.regck = this.state.regcg ^ this.state.regck;
    this.state.regbO = this.state.regck ^ this.state.regbO;
    this.state.regbL = this.state.regbO ^ this.state.regbL;
    // regu absorbs the regbL chain. It is later paired with regm, once regm is folded, to build
    // the masks of that block.
    this.state.regu = this.state.regbL ^ this.state.regu;
    this.state.regt &= this.state.regbr;
    this.state.regt = this.state.regcz ^ this.state.regt;
    this.state.regt = this.state.regaT & (this.state.regt ^ 0xFFFFFFFF);
    this.state.regt = this.state.regcB ^ this.state.regt;
    this.state.regt &= this.state.regaF ^ 0xFFFFFFFF;
    this.state.regt = this.state.regaS ^ this.state.regt;
    // regbF is folded with the regt chain and keeps this value for the rest of the round, where it
    // is a main operand of the regA and regc blocks.
    this.state.regbF = this.state.regt ^ this.state.regbF;
    this.state.regt = this.state.regbF & this.state.regy;
    this.state.regcg &= this.state.regbr ^ 0xFFFFFFFF;
    this.state.regcg = this.state.regas ^ this.state.regcg;
    this.state.regcb = this.state.regcg ^ this.state.regcb;
    this.state.regcx = this.state.regcb ^ this.state.regcx;
    // regcx is folded with regU while regU still holds the value from the start of the round. regU
    // is rewritten a few steps later, so moving this step below that would change regcx.
    this.state.regcx = this.state.regcx ^ this.state.regU;
    // All three steps derive from the new regcx: regcb is regcx OR regS, regcg is regcx AND regS,
    // and regas is NOT regcx, the AND with -1 keeping every bit.
    this.state.regcb = this.state.regcx | this.state.regS;
    this.state.regcg = this.state.regcx & this.state.regS;
    this.state.regas = ((this.state.regcx ^ 0xFFFFFFFF) & 0xFFFFFFFF);
    this.state.regaJ = this.state.regbr | this.state.regaJ;
    this.state.regaJ = this.state.regaf ^ this.state.regaJ;
    this.state.regbT = this.state.regaJ ^ this.state.regbT;
    // regaJ's chain value was consumed by the fold into regbT on the line above, so regaJ is free
    // to hold NOT regbT.
    this.state.regaJ = ((this.state.regbT ^ 0xFFFFFFFF) & 0xFFFFFFFF);
    this.state.regcr = this.state.regM & this.state.regcr;
    this.state.regcr = this.state.regaV ^ this.state.regcr;
    this.state.regcr &= this.state.regay;
    // regU is recomputed here, ending the long stretch in which it held its value from the start
    // of the round. Every later read of regU sees regC XOR (regM AND NOT old regU).
    this.state.regU = this.state.regM & (this.state.regU ^ 0xFFFFFFFF);
    this.state.regU = this.state.regC ^ this.state.regU;
    this.state.regcr = this.state.regU ^ this.state.regcr;
    this.state.regcr = this.state.regE | this.state.regcr;
    this.state.regH = this.state.regU ^ this.state.regH;
    this.state.regcr = this.state.regH ^ this.state.regcr;
    this.state.regcr = this.state.regac & (this.state.regcr ^ 0xFFFFFFFF);
    this.state.regcr = this.state.regag ^ this.state.regcr;
    // regj absorbs the chain and, with regaL, regbl and regbi, drives the next block. With regj
    // 1100 and regaL 1010, later steps give regag = regaL AND NOT regj = 0010, regC = regaL AND
    // regj = 1000, regM = regj AND NOT regaL = 0100, and regay = regj XOR regaL = 0110.
    this.state.regj = this.state.regcr ^ this.state.regj;
    this.state.regcr = this.state.regj | this.state.regaL;
    this.state.regag = this.state.regbl | this.state.regcr;
    this.state.regag = this.state.regj ^ this.state.regag;
    // regH must read regcr, here regj OR regaL, before the next line replaces regcr with regbi AND
    // NOT that value. The two steps share the same operand and cannot be swapped.
    this.state.regH = this.state.regcr & this.state.regbi;
    this.state.regcr = this.state.regbi & (this.state.regcr ^ 0xFFFFFFFF);
    this.state.regcr = this.state.regag ^ this.state.regcr;
    this.state.regag = this.state.regaL & (this.state.regj ^ 0xFFFFFFFF);
    this.state.regC = this.state.regaL & (this.state.regag ^ 0xFFFFFFFF);
    this.state.regbD = this.state.regag ^ this.state.regbD;
    this.state.regbD &= this.state.regbi ^ 0xFFFFFFFF;
    this.state.regbD = this.state.regcc ^ this.state.regbD;
    this.state.regbo = this.state.regag ^ this.state.regbo;
    this.state.regM = this.state.regj & (this.state.regaL ^ 0xFFFFFFFF);
    this.state.regay = this.state.regbi & (this.state.regM ^ 0xFFFFFFFF);
    this.state.regay = this.state.regbo ^ this.state.regay;
    this.state.regJ = this.state.regay ^ this.state.regJ;
    this.state.regbX = this.state.regM ^ this.state.regbX;
    this.state.regbX = this.state.regbi & (this.state.regbX ^ 0xFFFFFFFF);
    this.state.regbX = this.state.regC ^ this.state.regbX;
    this.state.regbX = this.state.regbE & (this.state.regbX ^ 0xFFFFFFFF);
    // regC is reused as regaL OR regM. Since regM is regj AND NOT regaL, this equals regaL OR
    // regj, which is 1110 with the example above.
    this.state.regC = this.state.regaL | this.state.regM;
    this.state.regay = this.state.regj ^ this.state.regaL;
    this.state.regbo = this.state.regay & (this.state.regbl ^ 0xFFFFFFFF);
    this.state.regbo = this.state.regay ^ this.state.regbo;
    this.state.regbo &= this.state.regbi;
    this.state.regbo = this.state.regcc ^ this.state.regbo;
    this.state.regbo = this.state.regbE & (this.state.regbo ^ 0xFFFFFFFF);
    this.state.regbo = this.state.regcr ^ this.state.regbo;
    this.state.regbo |= this.state.regal;
    this.state.regbf = this.state.regay ^ this.state.regbf;
    this.state.regcr = this.state.regbf & (this.state.regbi ^ 0xFFFFFFFF);
    this.state.regcr = this.state.regbf ^ this.state.regcr;
    this.state.regcc = this.state.regbf & this.state.regbi;
    this.state.regbf = this.state.regbi & (this.state.regbf ^ 0xFFFFFFFF);
    this.state.regbf = this.state.regag ^ this.state.regbf;
    this.state.regag = this.state.regbl | this.state.regay;
    this.state.regag = this.state.regM ^ this.state.regag;
    this.state.regag = this.state.regbi & (this.state.regag ^ 0xFFFFFFFF);
    this.state.regM = this.state.regay ^ this.state.regbl;
    this.state.regH = this.state.regM ^ this.state.regH;
    this.state.regbX = this.state.regH ^ this.state.regbX;
    this.state.regbo = this.state.regbX ^ this.state.regbo;
    // regA absorbs the regbo chain and drives the next block, combined mostly with regbF, regI,
    // regbu, regQ, regaR, regs, regcj and regbt. regbo is reused at once for regbF AND NOT regA.
    this.state.regA = this.state.regbo ^ this.state.regA;
    this.state.regbo = this.state.regbF & (this.state.regA ^ 0xFFFFFFFF);
    this.state.regH = this.state.regA & this.state.regaR;
    this.state.regM = this.state.regA & this.state.regs;
    this.state.regM = this.state.regcv ^ this.state.regM;
    this.state.regaV = this.state.regA & this.state.regI;
    this.state.regaV = this.state.regbt ^ this.state.regaV;
    this.state.regaV &= this.state.regQ;
    this.state.regaf = this.state.regA ^ this.state.regbF;
    this.state.regaS = this.state.regA & this.state.regbu;
    this.state.regaS = this.state.regI ^ this.state.regaS;
    this.state.regcB = this.state.regaS & (this.state.regQ ^ 0xFFFFFFFF);
    this.state.regcz = this.state.regA & (this.state.regI ^ 0xFFFFFFFF);
    this.state.regcz = this.state.regs ^ this.state.regcz;
    this.state.regcz &= this.state.regQ ^ 0xFFFFFFFF;
    this.state.regcv = this.state.regA & (this.state.regcv ^ 0xFFFFFFFF);
    this.state.regcv = this.state.rega ^ this.state.regcv;
    this.state.regcv &= this.state.regQ ^ 0xFFFFFFFF;
    this.state.regs = this.state.regA & (this.state.regi ^ 0xFFFFFFFF);
    this.state.regs = this.state.regaR ^ this.state.regs;
    this.state.regbL = this.state.regA & this.state.regbu;
    this.state.regcB = this.state.regbL ^ this.state.regcB;
    this.state.regbL = this.state.regA & (this.state.regcj ^ 0xFFFFFFFF);
    this.state.regbL = this.state.regbt ^ this.state.regbL;
    this.state.regbO = this.state.regQ | this.state.regbL;
    this.state.regck = this.state.regA & (this.state.regI ^ 0xFFFFFFFF);
    this.state.regck = this.state.regbu ^ this.state.regck;
    // regbk and regck start from the same value, regQ OR regck. Each later receives a different
    // term, regH into regbk and regaS into regck, so they diverge only after those steps.
    this.state.regbk = this.state.regQ | this.state.regck;
    this.state.regck = this.state.regQ | this.state.regck;
    this.state.rega = this.state.regA & this.state.rega;
    this.state.rega = this.state.regQ | this.state.rega;
    // With regA 1100 and regbF 1010, this group gives regct 1000, regat = regbF AND NOT regA =
    // 0010, regbx 1110, and regaX = regbJ = regA AND NOT regbF = 0100. regbR and regbY are both
    // regbb AND regbJ, identical until the regc block folds different terms into them.
    this.state.regct = this.state.regA & this.state.regbF;
    this.state.regat = this.state.regbF & (this.state.regct ^ 0xFFFFFFFF);
    this.state.regba = this.state.regbb & this.state.regct;
    this.state.regbx = this.state.regA | this.state.regbF;
    this.state.regaX = this.state.regbx & (this.state.regbF ^ 0xFFFFFFFF);
    this.state.regbJ = this.state.regA & (this.state.regbF ^ 0xFFFFFFFF);
    this.state.regbR = this.state.regbb & this.state.regbJ;
    this.state.regbY = this.state.regbb & this.state.regbJ;
    this.state.regca = this.state.regA & (this.state.regcj ^ 0xFFFFFFFF);
    this.state.regca = this.state.regaR ^ this.state.regca;
    this.state.rega = this.state.regca ^ this.state.rega;
    this.state.regbO = this.state.regca ^ this.state.regbO;
    this.state.regca = this.state.regA & (this.state.regaR ^ 0xFFFFFFFF);
    this.state.regca = this.state.regaR ^ this.state.regca;
    this.state.regca = this.state.regQ | this.state.regca;
    this.state.regca = this.state.regH ^ this.state.regca;
    this.state.regH = this.state.regA & (this.state.regcj ^ 0xFFFFFFFF);
    this.state.regau = this.state.regQ | this.state.regH;
    this.state.regau = this.state.regbL ^ this.state.regau;
    this.state.regbk = this.state.regH ^ this.state.regbk;
    this.state.regH = this.state.regA & (this.state.regbt ^ 0xFFFFFFFF);
    this.state.regbL = this.state.regH & (this.state.regQ ^ 0xFFFFFFFF);
    this.state.regbL = this.state.regs ^ this.state.regbL;
    this.state.regr = this.state.regH ^ this.state.regr;
    this.state.regH = this.state.regA & (this.state.regbu ^ 0xFFFFFFFF);
    this.state.regH = this.state.regbu ^ this.state.regH;
    this.state.regH &= this.state.regQ ^ 0xFFFFFFFF;
    this.state.regH = this.state.regaS ^ this.state.regH;
    this.state.regaS = this.state.regA & (this.state.regI ^ 0xFFFFFFFF);
    this.state.regaS = this.state.regbt ^ this.state.regaS;
    this.state.regck = this.state.regaS ^ this.state.regck;
    // regQ is rewritten only now. Earlier steps of this block used the regQ folded from regbQ,
    // while later reads see regaS AND NOT old regQ, folded with regM.
    this.state.regQ = this.state.regaS & (this.state.regQ ^ 0xFFFFFFFF);
    this.state.regQ = this.state.regM ^ this.state.regQ;
    this.state.regcv = this.state.regaS ^ this.state.regcv;
    // regaR is folded in place with regA and regi and consumed by regbQ. It is then reused for
    // regj AND NOT regbl, starting the chain that leads to regE.
    this.state.regaR = this.state.regA & this.state.regaR;
    this.state.regaR = this.state.regi ^ this.state.regaR;
    this.state.regbQ = this.state.regaR ^ this.state.regbQ;
    this.state.regaR = this.state.regj & (this.state.regbl ^ 0xFFFFFFFF);
    this.state.regi = this.state.regaR & this.state.regbi;
    this.state.regi = this.state.regbE & this.state.regi;
    this.state.regi = this.state.regcr ^ this.state.regi;
    this.state.regi |= this.state.regal;
    this.state.regcr = this.state.regj & this.state.regaL;
    this.state.regK = this.state.regcr ^ this.state.regK;
    this.state.regK &= this.state.regbi;
    this.state.regcr = this.state.regj & (this.state.regbl ^ 0xFFFFFFFF);
    this.state.regcr = this.state.regay ^ this.state.regcr;
    this.state.regag = this.state.regcr ^ this.state.regag;
    this.state.regag = this.state.regbE & (this.state.regag ^ 0xFFFFFFFF);
    this.state.regag = this.state.regbf ^ this.state.regag;
    this.state.regag &= this.state.regal;
    this.state.regag = this.state.regbX ^ this.state.regag;
    this.state.regE = this.state.regag ^ this.state.regE;
    // regE has just absorbed the regag chain and, with regS, supplies the masks below. With regS
    // 1100 and regE 1010: regag 0110, regbX 1000, regbf 0100, regay 0010, regaS = regE AND NOT
    // regay = 1000 (regS AND regE), regs 1110, and regbh is NOT regE. regcr starts as regE OR
    // regbf = 1110 and then loses the bits set in regcx.
    this.state.regag = this.state.regS ^ this.state.regE;
    this.state.regbX = this.state.regS & this.state.regE;
    this.state.regbf = this.state.regS & (this.state.regE ^ 0xFFFFFFFF);
    this.state.regcr = this.state.regE | this.state.regbf;
    this.state.regcr = this.state.regcr & (this.state.regcx ^ 0xFFFFFFFF);
    this.state.regay = this.state.regE & (this.state.regS ^ 0xFFFFFFFF);
    this.state.regaS = this.state.regE & (this.state.regay ^ 0xFFFFFFFF);
    this.state.regM = this.state.regaS & (this.state.regcx ^ 0xFFFFFFFF);
    this.state.regbt = this.state.regcx | this.state.regaS;
    this.state.regs = this.state.regS | this.state.regE;
    this.state.regbh = ((this.state.regE ^ 0xFFFFFFFF) & 0xFFFFFFFF);
    this.state.regar = this.state.regbl | this.state.regj;
    this.state.regar = this.state.regC ^ this.state.regar;
    this.state.regC = this.state.regbi | this.state.regar;
    this.state.regC = this.state.regaR ^ this.state.regC;
    this.state.regC = this.state.regbE & this.state.regC;
    this.state.regC = this.state.regbD ^ this.state.regC;
    this.state.regi = this.state.regC ^ this.state.regi;
    // regO absorbs the regi chain, and regi is reused for NOT regO. regO is not changed again in
    // this round and serves as a mask throughout the regc block.
    this.state.regO = this.state.regi ^ this.state.regO;
    this.state.regi = this.state.regO ^ 0xFFFFFFFF;
    this.state.regK = this.state.regar ^ this.state.regK;
    this.state.regK &= this.state.regbE;
    this.state.regcc = this.state.regar ^ this.state.regcc;
    this.state.regK = this.state.regcc ^ this.state.regK;
    this.state.regK &= this.state.regal ^ 0xFFFFFFFF;
    this.state.regK = this.state.regJ ^ this.state.regK;
    // regm absorbs the regK chain, and the next steps pair it with regu. With regu 1100 and regm
    // 1010: regK = regu AND NOT regm = 0100, regcc 0110, regar = regm AND NOT regu = 0010, regC =
    // regar OR regu = 1110 (regm OR regu), regaR 1000, and regbD is NOT regm.
    this.state.regm = this.state.regK ^ this.state.regm;
    this.state.regK = this.state.regu & (this.state.regm ^ 0xFFFFFFFF);
    this.state.regJ = this.state.regK & (this.state.regbs ^ 0xFFFFFFFF);
    this.state.regcc = this.state.regm ^ this.state.regu;
    this.state.regar = this.state.regm & (this.state.regu ^ 0xFFFFFFFF);
    this.state.regC = this.state.regar | this.state.regu;
    this.state.regbD = ((this.state.regm ^ 0xFFFFFFFF) & 0xFFFFFFFF);
    this.state.regaR = this.state.regu & this.state.regm;
    // regaN is folded with the regU recomputed earlier, not the value from the start of the round,
    // then passed through regaQ into regaj.
    this.state.regaN = this.state.regU ^ this.state.regaN;
    this.state.regaQ = this.state.regaN ^ this.state.regaQ;
    this.state.regaQ &= this.state.regac;
    this.state.regaQ = this.state.regav ^ this.state.regaQ;
    // regaj absorbs the regaQ chain and is the mask for most of what follows, until it is
    // recomputed in the regbK block. Every use in between, including the late fold into regcb,
    // sees this value.
    this.state.regaj = this.state.regaQ ^ this.state.regaj;
    this.state.regaQ = this.state.regaj & (this.state.regaW ^ 0xFFFFFFFF);
    this.state.regaQ = this.state.regbG ^ this.state.regaQ;
    this.state.regav = this.state.regaj & (this.state.regN ^ 0xFFFFFFFF);
    this.state.regav = this.state.regb ^ this.state.regav;
    this.state.regav &= this.state.regp ^ 0xFFFFFFFF;
    this.state.regav = this.state.regaD ^ this.state.regav;
    // Folding regN back into regaj AND NOT regN gives regaj OR regN, and regF is ORed on top.
    // Example: regaj 1100 and regN 1010 give 0100, then 1110.
    this.state.regaN = this.state.regaj & (this.state.regN ^ 0xFFFFFFFF);
    this.state.regaN = this.state.regN ^ this.state.regaN;
    this.state.regaN = this.state.regF | this.state.regaN;
    this.state.regU = this.state.regaj & this.state.regbG;
    this.state.regU = this.state.regN ^ this.state.regU;
    this.state.regaU = this.state.regaj & this.state.regcp;
    this.state.regaU = this.state.regbZ ^ this.state.regaU;
    this.state.regbj = this.state.regaU ^ this.state.regbj;
    this.state.regaU = this.state.regaj & (this.state.regbG ^ 0xFFFFFFFF);
    this.state.regaU = this.state.regb ^ this.state.regaU;
    this.state.regaq = this.state.regaj & this.state.regcp;
    this.state.regaN = this.state.regaq ^ this.state.regaN;
    this.state.regaN = this.state.regx & this.state.regaN;
    this.state.regaq = this.state.regaj & (this.state.regcE ^ 0xFFFFFFFF);
    this.state.regaq = this.state.regp | this.state.regaq;
    this.state.regaq = this.state.regU ^ this.state.regaq;
    this.state.regU = this.state.regaj & (this.state.regaW ^ 0xFFFFFFFF);
    this.state.regU = this.state.regbZ ^ this.state.regU;
    this.state.regn = this.state.regaj & this.state.regcp;
    this.state.regn = this.state.regaW ^ this.state.regn;
    this.state.regn = this.state.regF | this.state.regn;
    this.state.regbV = this.state.regaj & (this.state.regbV ^ 0xFFFFFFFF);
    this.state.regbV = this.state.regbA ^ this.state.regbV;
    // regcd absorbs the regbV chain and is paired with regaI, regy and regS below. regaI keeps its
    // entry value until it is rewritten from regbm, so steps before that see the old regaI and
    // steps after it see the new one.
    this.state.regcd = this.state.regbV ^ this.state.regcd;
    this.state.regbV = this.state.regcd & this.state.regaI;
    this.state.regbV &= this.state.regy ^ 0xFFFFFFFF;
    this.state.regbV = this.state.regaI ^ this.state.regbV;
    this.state.regg = this.state.regbV ^ this.state.regg;
    this.state.regbA = this.state.regaI & (this.state.regcd ^ 0xFFFFFFFF);
    this.state.regbA &= this.state.regy ^ 0xFFFFFFFF;
    this.state.regbA = this.state.regaI ^ this.state.regbA;
    // regbH is regcd AND NOT regaI. regbm then becomes regbH AND NOT regy folded back with regbH,
    // which equals regbH AND regy. With regcd 1100, regaI 1010 and regy 0110: regbH 0100 and regbm
    // 0100.
    this.state.regbH = this.state.regcd & (this.state.regaI ^ 0xFFFFFFFF);
    this.state.regbm = this.state.regbH & (this.state.regy ^ 0xFFFFFFFF);
    this.state.regbm = this.state.regbH ^ this.state.regbm;
    this.state.regby = this.state.regbm ^ this.state.regby;
    this.state.regbm = this.state.regy | this.state.regbH;
    this.state.regbm = this.state.regaI ^ this.state.regbm;
    this.state.regbH = this.state.regy | this.state.regbH;
    this.state.regaB = this.state.regcd | this.state.regaI;
    this.state.regaB = this.state.regaB ^ this.state.regy;
    this.state.regaB &= this.state.regS;
    this.state.regbc = this.state.regcd & (this.state.regy ^ 0xFFFFFFFF);
    this.state.regbc = this.state.regaI ^ this.state.regbc;
    this.state.regbW = this.state.regS | this.state.regbc;
    this.state.regbW = this.state.regbV ^ this.state.regbW;
    this.state.regbV = this.state.regbc & (this.state.regS ^ 0xFFFFFFFF);
    this.state.regbV = this.state.regaI ^ this.state.regbV;
    this.state.regaB = this.state.regbc ^ this.state.regaB;
    // regbc's chain value has already been consumed by regbW, regbV and regaB, so it is reused for
    // NOT regcd, again with an AND by -1 that keeps every bit.
    this.state.regbc = ((this.state.regcd ^ 0xFFFFFFFF) & 0xFFFFFFFF);
    this.state.regaC = this.state.regcd ^ this.state.regaI;
    this.state.regcD = this.state.regaC ^ this.state.regcD;
    this.state.regah = this.state.regS | this.state.regcD;
    this.state.regah = this.state.regbH ^ this.state.regah;
    this.state.regcD = this.state.regcD & (this.state.regS ^ 0xFFFFFFFF);
    this.state.regbH = this.state.regy | this.state.regaC;
    this.state.regbH = this.state.regcd ^ this.state.regbH;
    this.state.regq = this.state.regS | this.state.regbH;
    this.state.regq = this.state.regaI ^ this.state.regq;
    this.state.regbH = this.state.regS | this.state.regbH;
    this.state.regbH = this.state.regbm ^ this.state.regbH;
    this.state.regbm = this.state.regy | this.state.regaC;
    this.state.regbm = this.state.regaI ^ this.state.regbm;
    // These two steps leave regaI equal to regbm AND regS. This ends the use of the old regaI in
    // the block, so any step needing the entry value must come before it.
    this.state.regaI = this.state.regbm & (this.state.regS ^ 0xFFFFFFFF);
    this.state.regaI = this.state.regbm ^ this.state.regaI;
    this.state.regbm = this.state.regaC ^ this.state.regy;
    this.state.regd = this.state.regbm ^ this.state.regd;
    this.state.regbm = this.state.regaC & (this.state.regy ^ 0xFFFFFFFF);
    this.state.regbm = this.state.regcd ^ this.state.regbm;
    this.state.regcD = this.state.regbm ^ this.state.regcD;
    // regaC is narrowed by regS and folded with regao, which still holds regaI XOR regy from the
    // regy block because regao has not been rewritten since.
    this.state.regaC = this.state.regaC & this.state.regS;
    this.state.regaC = this.state.regao ^ this.state.regaC;
    this.state.regcd &= this.state.regS ^ 0xFFFFFFFF;
    this.state.regcd = this.state.regbA ^ this.state.regcd;
    this.state.regbS = this.state.regaj & (this.state.regbS ^ 0xFFFFFFFF);
    this.state.regbS = this.state.regcq ^ this.state.regbS;
    // regc absorbs the regbS chain and drives the longest block, mixed with regbF, regy, regbT,
    // regbb, regk, regO and regI. Many fields there are set and read within a few steps, so moving
    // a read past the next write of the same field changes the output.
    this.state.regc = this.state.regbS ^ this.state.regc;
    this.state.regbS = this.state.regbb & this.state.regc;
    this.state.regbS = this.state.regaf ^ this.state.regbS;
    this.state.regcq = this.state.regbF & this.state.regc;
    this.state.regaX = this.state.regc | this.state.regaX;
    this.state.regaX = this.state.regbo ^ this.state.regaX;
    this.state.regbA = this.state.regc & (this.state.regy ^ 0xFFFFFFFF);
    this.state.regao = this.state.regbA ^ this.state.regbF;
    this.state.regbm = this.state.regbF & this.state.regbA;
    this.state.regbm = this.state.regbA ^ this.state.regbm;
    this.state.regbm &= this.state.regbT;
    this.state.regbA = this.state.regbx & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regbA = this.state.regbJ ^ this.state.regbA;
    this.state.regax = this.state.regc | this.state.regat;
    this.state.regax = this.state.regk & (this.state.regax ^ 0xFFFFFFFF);
    // regct still holds regA AND regbF from the regA block. It is folded with regc here and passed
    // into regba before being reused for regc OR regy.
    this.state.regct = this.state.regct ^ this.state.regc;
    this.state.regba = this.state.regct ^ this.state.regba;
    this.state.regba = this.state.regk & (this.state.regba ^ 0xFFFFFFFF);
    this.state.regba = this.state.regbS ^ this.state.regba;
    this.state.regbS = this.state.regc | this.state.regbx;
    this.state.regbS = this.state.regbx ^ this.state.regbS;
    this.state.regbR = this.state.regbS ^ this.state.regbR;
    this.state.regbR = this.state.regk & this.state.regbR;
    // regct is reused as regc OR regy. Several fields read it before it is narrowed in place to
    // regc AND NOT regy a few steps down. Example: regc 1100 and regy 1010 give 1110, then 0100.
    this.state.regct = this.state.regc | this.state.regy;
    this.state.regcn = this.state.regbF & (this.state.regct ^ 0xFFFFFFFF);
    this.state.regcn = this.state.regct ^ this.state.regcn;
    this.state.regcn = this.state.regbT | this.state.regcn;
    this.state.regbm = this.state.regct ^ this.state.regbm;
    this.state.regbq = this.state.regbF & this.state.regct;
    this.state.regaZ = this.state.regbT | this.state.regct;
    this.state.regz = this.state.regbF & this.state.regct;
    this.state.regz = this.state.regy ^ this.state.regz;
    this.state.regcn = this.state.regz ^ this.state.regcn;
    this.state.regcn &= this.state.regO ^ 0xFFFFFFFF;
    this.state.regct = this.state.regct & (this.state.regy ^ 0xFFFFFFFF);
    this.state.regz = this.state.regbo & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regz = this.state.regaf ^ this.state.regz;
    this.state.regbP = this.state.regbb & (this.state.regz ^ 0xFFFFFFFF);
    this.state.regaz = this.state.regbb & this.state.regz;
    this.state.regbd = ((this.state.regc ^ 0xFFFFFFFF) & 0xFFFFFFFF);
    this.state.regcG = this.state.regc | this.state.regbx;
    this.state.regcG = this.state.regat ^ this.state.regcG;
    this.state.regcG = this.state.regbb & this.state.regcG;
    this.state.regcG = this.state.regaX ^ this.state.regcG;
    this.state.regaX = this.state.regc | this.state.regbF;
    this.state.regaX = this.state.regbx ^ this.state.regaX;
    this.state.regco = this.state.regbb & (this.state.regaX ^ 0xFFFFFFFF);
    this.state.regak = this.state.regy & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regcH = this.state.regbF & this.state.regak;
    this.state.regcH &= this.state.regbT ^ 0xFFFFFFFF;
    this.state.regcI = this.state.regbT | this.state.regak;
    this.state.regcI = this.state.regao ^ this.state.regcI;
    this.state.regao = this.state.regbF & this.state.regak;
    this.state.regak &= this.state.regbT;
    this.state.regcJ = this.state.regbJ & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regcJ = this.state.regk & (this.state.regcJ ^ 0xFFFFFFFF);
    // regcK = regc XOR regy is set only here and read by regcL, regcM, regao, regbq and regbP
    // further down, so it stays unchanged through the block.
    this.state.regcK = this.state.regc ^ this.state.regy;
    this.state.regcL = this.state.regcK & (this.state.regbT ^ 0xFFFFFFFF);
    this.state.regcM = this.state.regbF & (this.state.regcK ^ 0xFFFFFFFF);
    this.state.regcM = this.state.regy ^ this.state.regcM;
    this.state.regak = this.state.regcM ^ this.state.regak;
    this.state.regak = this.state.regO | this.state.regak;
    this.state.regak = this.state.regbm ^ this.state.regak;
    this.state.regao = this.state.regcK ^ this.state.regao;
    this.state.regcL = this.state.regao ^ this.state.regcL;
    this.state.regcL &= this.state.regO ^ 0xFFFFFFFF;
    this.state.regao = this.state.regbx & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regao = this.state.regaf ^ this.state.regao;
    this.state.regao = this.state.regbb & this.state.regao;
    this.state.regao = this.state.regz ^ this.state.regao;
    this.state.regax = this.state.regao ^ this.state.regax;
    this.state.regax = this.state.regI | this.state.regax;
    this.state.regaf &= this.state.regc ^ 0xFFFFFFFF;
    this.state.regaz = this.state.regaf ^ this.state.regaz;
    this.state.regat = this.state.regc | this.state.regat;
    this.state.regat = this.state.regbF ^ this.state.regat;
    this.state.regao = this.state.regat | this.state.regbb;
    this.state.regao = this.state.regz ^ this.state.regao;
    this.state.regcJ = this.state.regao ^ this.state.regcJ;
    this.state.regax = this.state.regcJ ^ this.state.regax;
    this.state.regT = this.state.regax ^ this.state.regT;
    this.state.regbP = this.state.regat ^ this.state.regbP;
    this.state.regbx = this.state.regbx & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regbx = this.state.regbF ^ this.state.regbx;
    this.state.regco = this.state.regbx ^ this.state.regco;
    this.state.regbx = this.state.regbx & (this.state.regbb ^ 0xFFFFFFFF);
    this.state.regbx = this.state.regaX ^ this.state.regbx;
    this.state.regbR = this.state.regbx ^ this.state.regbR;
    this.state.regbR = this.state.regI | this.state.regbR;
    // regbx is reused as regc AND regy. After the steps that read it, it is narrowed in place to
    // regy AND NOT regbx, which is regy AND NOT regc. Example: regc 1100 and regy 1010 give regbx
    // 1000, then 0010.
    this.state.regbx = this.state.regc & this.state.regy;
    this.state.regaX = this.state.regbT | this.state.regbx;
    this.state.regaX = this.state.regt ^ this.state.regaX;
    this.state.regaX = this.state.regO | this.state.regaX;
    this.state.regbq = this.state.regbx ^ this.state.regbq;
    this.state.regt = this.state.regbF & this.state.regbx;
    this.state.regat = this.state.regO | this.state.regt;
    this.state.regaX = this.state.regt ^ this.state.regaX;
    this.state.regt = this.state.regbF & (this.state.regbx ^ 0xFFFFFFFF);
    this.state.regt = this.state.regc ^ this.state.regt;
    this.state.regt &= this.state.regbT ^ 0xFFFFFFFF;
    this.state.regt = this.state.regbq ^ this.state.regt;
    this.state.regbq = this.state.regbF & (this.state.regbx ^ 0xFFFFFFFF);
    this.state.regbq = this.state.regbT | this.state.regbq;
    this.state.regbq = this.state.regcK ^ this.state.regbq;
    this.state.regat = this.state.regbq ^ this.state.regat;
    this.state.regcq = this.state.regbx ^ this.state.regcq;
    this.state.regbq = this.state.regbF & (this.state.regbx ^ 0xFFFFFFFF);
    this.state.regbq = this.state.regy ^ this.state.regbq;
    this.state.regcH = this.state.regbq ^ this.state.regcH;
    this.state.regcH &= this.state.regO ^ 0xFFFFFFFF;
    this.state.regcH = this.state.regcI ^ this.state.regcH;
    this.state.regbx = this.state.regy & (this.state.regbx ^ 0xFFFFFFFF);
    this.state.regbx = this.state.regbF & (this.state.regbx ^ 0xFFFFFFFF);
    this.state.regbx = this.state.regct ^ this.state.regbx;
    this.state.regbx = this.state.regbT & (this.state.regbx ^ 0xFFFFFFFF);
    // regbF AND regc folded with regc leaves regc AND NOT regbF; the next pair does the reverse
    // and leaves regcq as regbF AND regc. With regbF 1010 and regc 1100: regct 0100, regcq 1000.
    this.state.regct = this.state.regbF & this.state.regc;
    this.state.regct = this.state.regc ^ this.state.regct;
    this.state.regct &= this.state.regbT ^ 0xFFFFFFFF;
    this.state.regct = this.state.regcq ^ this.state.regct;
    this.state.regcq = this.state.regbF & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regcq = this.state.regbF ^ this.state.regcq;
    // regy is rewritten only here, after every step of the block that needed its earlier value.
    // Reads before this step see the regy folded from regby.
    this.state.regy = this.state.regcq & (this.state.regbb ^ 0xFFFFFFFF);
    this.state.regy = this.state.regbS ^ this.state.regy;
    this.state.regy = this.state.regk & (this.state.regy ^ 0xFFFFFFFF);
    this.state.regy = this.state.regcG ^ this.state.regy;
    this.state.regbR = this.state.regy ^ this.state.regbR;
    this.state.regbR = this.state.regbR ^ this.state.regN;
    this.state.regcq = this.state.regbb & this.state.regcq;
    this.state.regcq = this.state.regbA ^ this.state.regcq;
    this.state.regcq &= this.state.regk;
    this.state.regcq = this.state.regco ^ this.state.regcq;
    this.state.regcq &= this.state.regI ^ 0xFFFFFFFF;
    this.state.regcq = this.state.regba ^ this.state.regcq;
    // regae absorbs regcq and is then complemented. Example: regcq 0011 and old regae 0101 give
    // 0110, stored with low bits 1001.
    this.state.regae = this.state.regcq ^ this.state.regae;
    this.state.regae = this.state.regae ^ 0xFFFFFFFF;
    this.state.regbo &= this.state.regc ^ 0xFFFFFFFF;
    this.state.regbo = this.state.regA ^ this.state.regbo;
    this.state.regbY = this.state.regbo ^ this.state.regbY;
    this.state.regbY = this.state.regk & (this.state.regbY ^ 0xFFFFFFFF);
    this.state.regbY = this.state.regbP ^ this.state.regbY;
    this.state.regbP = this.state.regbF & this.state.regc;
    this.state.regbP = this.state.regcK ^ this.state.regbP;
    this.state.regbx = this.state.regbP ^ this.state.regbx;
    this.state.regcn = this.state.regbx ^ this.state.regcn;
    this.state.regaZ = this.state.regbP ^ this.state.regaZ;
    this.state.regaZ &= this.state.regO ^ 0xFFFFFFFF;
    this.state.regaZ = this.state.regct ^ this.state.regaZ;
    this.state.regbT = this.state.regbP & (this.state.regbT ^ 0xFFFFFFFF);
    this.state.regbT = this.state.regcM ^ this.state.regbT;
    this.state.regbT = this.state.regO | this.state.regbT;
    this.state.regbT = this.state.regt ^ this.state.regbT;
    // regc is rebuilt from its chain value folded with regbJ. Its final result is folded into
    // regbE, and regc is then reused as scratch for the regn step.
    this.state.regc = this.state.regbJ ^ this.state.regc;
    this.state.regc = this.state.regbb & (this.state.regc ^ 0xFFFFFFFF);
    this.state.regc = this.state.regaf ^ this.state.regc;
    this.state.regc = this.state.regk & this.state.regc;
    this.state.regc = this.state.regaz ^ this.state.regc;
    this.state.regc = this.state.regI | this.state.regc;
    this.state.regc = this.state.regbY ^ this.state.regc;
    this.state.regbE = this.state.regc ^ this.state.regbE;
    // regbG becomes regaj AND NOT regbG, reading its old value first. It is next read in the regcp
    // steps near the end.
    this.state.regbG = this.state.regaj & (this.state.regbG ^ 0xFFFFFFFF);
    this.state.regaD = this.state.regaj & (this.state.regaD ^ 0xFFFFFFFF);
    this.state.regaD = this.state.regh ^ this.state.regaD;
    this.state.regaD = this.state.regF | this.state.regaD;
    this.state.regaD = this.state.regaU ^ this.state.regaD;
    this.state.regaD = this.state.regx & (this.state.regaD ^ 0xFFFFFFFF);
    this.state.regaU = this.state.regaj & (this.state.regh ^ 0xFFFFFFFF);
    this.state.regc = this.state.regaU & (this.state.regp ^ 0xFFFFFFFF);
    this.state.regc = this.state.regaj ^ this.state.regc;
    this.state.regn = this.state.regc ^ this.state.regn;
    this.state.regn = this.state.regx & (this.state.regn ^ 0xFFFFFFFF);
    this.state.regaU = this.state.regp | this.state.regaU;
    this.state.regb = this.state.regaj & this.state.regb;
    this.state.regb = this.state.regN ^ this.state.regb;
    this.state.regb &= this.state.regp;
    this.state.regN = this.state.regaj & (this.state.regbZ ^ 0xFFFFFFFF);
    this.state.regN = this.state.regh ^ this.state.regN;
    this.state.regN = this.state.regp | this.state.regN;
    this.state.regN = this.state.regaQ ^ this.state.regN;
    this.state.regN = this.state.regF | this.state.regN;
    this.state.regN = this.state.regaq ^ this.state.regN;
    this.state.regaD = this.state.regN ^ this.state.regaD;
    // regY absorbs the regaD chain, and regaD is reused for NOT regY. regY then serves as an OR or
    // AND NOT mask in the rege block before it is replaced in the regac block.
    this.state.regY = this.state.regaD ^ this.state.regY;
    this.state.regaD = this.state.regY ^ 0xFFFFFFFF;
    this.state.regbZ = this.state.regbZ ^ this.state.regaj;
    this.state.regaU = this.state.regbZ ^ this.state.regaU;
    this.state.regbg = this.state.regaj & (this.state.regbg ^ 0xFFFFFFFF);
    this.state.regbg = this.state.regaA ^ this.state.regbg;
    // regw absorbs the regbg chain and masks regcF, regaM, regW, regbv, regaH, regch, regaw and
    // regbI, each of which then combines with regE, still the value folded from regag.
    this.state.regw = this.state.regbg ^ this.state.regw;
    this.state.regcF = this.state.regw & (this.state.regcF ^ 0xFFFFFFFF);
    this.state.regcF = this.state.regbM ^ this.state.regcF;
    this.state.regaM = this.state.regw & (this.state.regaM ^ 0xFFFFFFFF);
    this.state.regaM = this.state.regaO ^ this.state.regaM;
    this.state.regaM = this.state.regE & this.state.regaM;
    this.state.regW = this.state.regw & this.state.regW;
    this.state.regW = this.state.regbw ^ this.state.regW;
    this.state.regaM = this.state.regW ^ this.state.regaM;
    // regad absorbs regaM and is then complemented, the same fold-and-invert pattern used for
    // regae, regZ, regh, regcf, regbz, regaF, regbH and regaX.
    this.state.regad = this.state.regaM ^ this.state.regad;
    this.state.regad = this.state.regad ^ 0xFFFFFFFF;
    this.state.regbv = this.state.regw & this.state.regbv;
    this.state.regbv = this.state.regbp ^ this.state.regbv;
    this.state.regaH = this.state.regw & this.state.regaH;
    this.state.regaH = this.state.regR ^ this.state.regaH;
    this.state.regaH = this.state.regE & (this.state.regaH ^ 0xFFFFFFFF);
    this.state.regaH = this.state.regcF ^ this.state.regaH;
    this.state.regD = this.state.regaH ^ this.state.regD;
    this.state.regch = this.state.regw & (this.state.regch ^ 0xFFFFFFFF);
    this.state.regch = this.state.regcy ^ this.state.regch;
    this.state.regaw = this.state.regw & (this.state.regaw ^ 0xFFFFFFFF);
    this.state.regaw = this.state.regai ^ this.state.regaw;
    this.state.regaw &= this.state.regE;
    this.state.regaw = this.state.regch ^ this.state.regaw;
    this.state.regbi = this.state.regaw ^ this.state.regbi;
    this.state.regbI = this.state.regw & this.state.regbI;
    this.state.regbI = this.state.regbB ^ this.state.regbI;
    this.state.regbI = this.state.regE & (this.state.regbI ^ 0xFFFFFFFF);
    this.state.regbI = this.state.regbv ^ this.state.regbI;
    this.state.regZ = this.state.regbI ^ this.state.regZ;
    this.state.regZ = this.state.regZ ^ 0xFFFFFFFF;
    this.state.regaY = this.state.regaj & this.state.regaY;
    this.state.regaY = this.state.regB ^ this.state.regaY;
    // rege absorbs the regaY chain and masks regca, regr, regbk, regbO, regaV, regbL, regcz and
    // regcB in the block that follows. Each result is folded into a different output field.
    this.state.rege = this.state.regaY ^ this.state.rege;
    this.state.regca = this.state.rege & (this.state.regca ^ 0xFFFFFFFF);
    this.state.regca = this.state.regau ^ this.state.regca;
    this.state.regr = this.state.rege & this.state.regr;
    this.state.regr = this.state.regQ ^ this.state.regr;
    this.state.regr = this.state.regY | this.state.regr;
    this.state.regbk = this.state.rege & (this.state.regbk ^ 0xFFFFFFFF);
    this.state.regbk = this.state.regbQ ^ this.state.regbk;
    this.state.regbk &= this.state.regY ^ 0xFFFFFFFF;
    this.state.regbO = this.state.rege & (this.state.regbO ^ 0xFFFFFFFF);
    this.state.regbO = this.state.regcv ^ this.state.regbO;
    this.state.regr = this.state.regbO ^ this.state.regr;
    this.state.regh = this.state.regr ^ this.state.regh;
    this.state.regh = this.state.regh ^ 0xFFFFFFFF;
    this.state.regaV = this.state.rege & (this.state.regaV ^ 0xFFFFFFFF);
    this.state.regaV = this.state.regH ^ this.state.regaV;
    this.state.regbL = this.state.rege & this.state.regbL;
    this.state.regbL = this.state.regcj ^ this.state.regbL;
    this.state.regbL = this.state.regY | this.state.regbL;
    this.state.regbL = this.state.regca ^ this.state.regbL;
    this.state.regcf = this.state.regbL ^ this.state.regcf;
    this.state.regcf = this.state.regcf ^ 0xFFFFFFFF;
    this.state.regcz = this.state.rege & (this.state.regcz ^ 0xFFFFFFFF);
    this.state.regcz = this.state.rega ^ this.state.regcz;
    this.state.regbk = this.state.regcz ^ this.state.regbk;
    this.state.regV = this.state.regbk ^ this.state.regV;
    this.state.regcB = this.state.rege & this.state.regcB;
    this.state.regcB = this.state.regck ^ this.state.regcB;
    this.state.regcB = this.state.regY | this.state.regcB;
    this.state.regcB = this.state.regaV ^ this.state.regcB;
    this.state.regv = this.state.regcB ^ this.state.regv;
    // regcB is reused as regaW folded with regaj AND NOT regaW, which equals regaW OR regaj. The
    // value feeds regcu now and regb next, and is masked again later.
    this.state.regcB = this.state.regaj & (this.state.regaW ^ 0xFFFFFFFF);
    this.state.regcB = this.state.regaW ^ this.state.regcB;
    this.state.regcu = this.state.regcB ^ this.state.regcu;
    this.state.regcu &= this.state.regF ^ 0xFFFFFFFF;
    this.state.regcu = this.state.regav ^ this.state.regcu;
    this.state.regcu = this.state.regx & (this.state.regcu ^ 0xFFFFFFFF);
    this.state.regb = this.state.regcB ^ this.state.regb;
    this.state.regb = this.state.regF | this.state.regb;
    this.state.regb = this.state.regbj ^ this.state.regb;
    this.state.regcu = this.state.regb ^ this.state.regcu;
    // regac absorbs the regcu chain. The following block pairs it with regS, regE, regay, regag,
    // regbf, regbX, regcx and regci, and regcu is reused on the next step as regS XOR regac.
    this.state.regac = this.state.regcu ^ this.state.regac;
    this.state.regcu = this.state.regS ^ this.state.regac;
    this.state.regb = this.state.regac | this.state.regs;
    this.state.regb = this.state.regag ^ this.state.regb;
    this.state.regb = this.state.regcx | this.state.regb;
    this.state.regbj = this.state.regac | this.state.regE;
    this.state.regbj = this.state.regag ^ this.state.regbj;
    this.state.regM = this.state.regbj ^ this.state.regM;
    this.state.regbj = this.state.regay & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regcr = this.state.regbj ^ this.state.regcr;
    this.state.regcr = this.state.regci | this.state.regcr;
    this.state.regav = this.state.regac | this.state.regay;
    this.state.regav = this.state.regE ^ this.state.regav;
    this.state.regaW = this.state.regag & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regs = this.state.regac | this.state.regs;
    this.state.regs = this.state.regS ^ this.state.regs;
    this.state.regaV = this.state.regcx | this.state.regs;
    this.state.regcb = this.state.regs ^ this.state.regcb;
    this.state.regcb = this.state.regci | this.state.regcb;
    // regY's folded value was last read in the rege block, so it is reused as scratch here: regbX
    // with the bits of regac, then regcx, cleared, then ORed with regci, before regb is folded in.
    this.state.regY = this.state.regbX & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regY = this.state.regY & (this.state.regcx ^ 0xFFFFFFFF);
    this.state.regY = this.state.regci | this.state.regY;
    this.state.regck = this.state.regac | this.state.regE;
    this.state.regck = this.state.regaS ^ this.state.regck;
    this.state.regaS = this.state.regay & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regaS = this.state.regay ^ this.state.regaS;
    this.state.regaS = this.state.regcx | this.state.regaS;
    this.state.regbk = this.state.regE & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regaS = this.state.regbk ^ this.state.regaS;
    this.state.regbk = this.state.regac | this.state.regE;
    this.state.regbk = this.state.regE ^ this.state.regbk;
    this.state.regbk = this.state.regbk & (this.state.regcx ^ 0xFFFFFFFF);
    this.state.regbk = this.state.regaW ^ this.state.regbk;
    this.state.regaW = this.state.regbf & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regaW = this.state.regbf ^ this.state.regaW;
    this.state.regcz = this.state.regcx | this.state.regaW;
    this.state.regcz = this.state.regcu ^ this.state.regcz;
    this.state.regcu = this.state.regS & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regcu = this.state.regE ^ this.state.regcu;
    this.state.regb = this.state.regcu ^ this.state.regb;
    this.state.regY = this.state.regb ^ this.state.regY;
    this.state.regcu = this.state.regcx & this.state.regcu;
    this.state.regcu = this.state.regbj ^ this.state.regcu;
    this.state.regcb = this.state.regcu ^ this.state.regcb;
    this.state.regcb &= this.state.regX ^ 0xFFFFFFFF;
    // regS has been read by many steps and is rewritten only from here. After the next few steps
    // it ends as NOT regac, the value the next call starts from.
    this.state.regS = this.state.regac | this.state.regS;
    this.state.regS = this.state.regay ^ this.state.regS;
    this.state.regaV = this.state.regS ^ this.state.regaV;
    this.state.regS = this.state.regac | this.state.regay;
    this.state.regS &= this.state.regcx ^ 0xFFFFFFFF;
    this.state.regS = this.state.regs ^ this.state.regS;
    this.state.regS = this.state.regci | this.state.regS;
    this.state.regS = this.state.regbk ^ this.state.regS;
    this.state.regcb = this.state.regS ^ this.state.regcb;
    // regcb takes regaj, still the value from the regaQ fold, and is then complemented.
    this.state.regcb = this.state.regcb ^ this.state.regaj;
    this.state.regcb = this.state.regcb ^ 0xFFFFFFFF;
    this.state.regS = this.state.regac ^ 0xFFFFFFFF;
    this.state.regbk = this.state.regay & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regbk = this.state.regbX ^ this.state.regbk;
    this.state.regbX = this.state.regcx | this.state.regbk;
    this.state.regbX = this.state.regaW ^ this.state.regbX;
    this.state.regbX &= this.state.regci ^ 0xFFFFFFFF;
    this.state.regbX = this.state.regM ^ this.state.regbX;
    this.state.regbk = this.state.regbk & (this.state.regcx ^ 0xFFFFFFFF);
    this.state.regbk = this.state.regck ^ this.state.regbk;
    this.state.regbk &= this.state.regci ^ 0xFFFFFFFF;
    this.state.regbk = this.state.regcz ^ this.state.regbk;
    this.state.regcz = this.state.regbf & (this.state.regac ^ 0xFFFFFFFF);
    this.state.regcz = this.state.regag ^ this.state.regcz;
    this.state.regcg = this.state.regcz ^ this.state.regcg;
    this.state.regcg = this.state.regci | this.state.regcg;
    this.state.regcg = this.state.regaS ^ this.state.regcg;
    this.state.regcg = this.state.regX | this.state.regcg;
    this.state.regcg = this.state.regbX ^ this.state.regcg;
    // regj absorbs the regcg chain. Its new value is what the next call reads when it folds regj.
    this.state.regj = this.state.regcg ^ this.state.regj;
    this.state.regcx = this.state.regcz & (this.state.regcx ^ 0xFFFFFFFF);
    this.state.regcx = this.state.regav ^ this.state.regcx;
    this.state.regcr = this.state.regcx ^ this.state.regcr;
    this.state.regcr &= this.state.regX ^ 0xFFFFFFFF;
    this.state.regcr = this.state.regbk ^ this.state.regcr;
    // regbr is folded a second time in the round. The steps that used it as a pivot all ran before
    // this and saw the first fold; this value carries into the next call.
    this.state.regbr = this.state.regcr ^ this.state.regbr;
    this.state.regay = this.state.regac | this.state.regay;
    this.state.regay = this.state.regbf ^ this.state.regay;
    this.state.regbt = this.state.regay ^ this.state.regbt;
    this.state.regbt &= this.state.regci ^ 0xFFFFFFFF;
    this.state.regbt = this.state.regaV ^ this.state.regbt;
    this.state.regbt = this.state.regX | this.state.regbt;
    this.state.regbt = this.state.regY ^ this.state.regbt;
    // regbz is also folded twice per round. This second fold comes after every step that used
    // regbz as a mask, and the complement that follows inverts every bit of the stored value.
    this.state.regbz = this.state.regbt ^ this.state.regbz;
    this.state.regbz = this.state.regbz ^ 0xFFFFFFFF;
    this.state.regcB = this.state.regp | this.state.regcB;
    this.state.regcB &= this.state.regF ^ 0xFFFFFFFF;
    this.state.regcB = this.state.regaU ^ this.state.regcB;
    this.state.regn = this.state.regcB ^ this.state.regn;
    // regG absorbs the regn chain and masks regcL, regbH, regbW, regcd, regaZ, regaI, regah,
    // regak, regq, regbV and regaX in the block below. Each is read, masked and folded into a
    // different output field.
    this.state.regG = this.state.regn ^ this.state.regG;
    this.state.regcL = this.state.regG | this.state.regcL;
    this.state.regcL = this.state.regbT ^ this.state.regcL;
    this.state.regL = this.state.regcL ^ this.state.regL;
    this.state.regbH = this.state.regG & (this.state.regbH ^ 0xFFFFFFFF);
    this.state.regbH = this.state.regg ^ this.state.regbH;
    this.state.regbH = this.state.regci & (this.state.regbH ^ 0xFFFFFFFF);
    this.state.regbW = this.state.regG & this.state.regbW;
    this.state.regbW = this.state.regaB ^ this.state.regbW;
    this.state.regbW &= this.state.regci ^ 0xFFFFFFFF;
    this.state.regcd = this.state.regG & this.state.regcd;
    this.state.regcd = this.state.regci | this.state.regcd;
    this.state.regaZ = this.state.regaZ | this.state.regG;
    this.state.regaZ = this.state.regcn ^ this.state.regaZ;
    this.state.regaL = this.state.regaZ ^ this.state.regaL;
    this.state.regaI = this.state.regG & (this.state.regaI ^ 0xFFFFFFFF);
    this.state.regaI = this.state.regd ^ this.state.regaI;
    this.state.regbW = this.state.regaI ^ this.state.regbW;
    this.state.regaF = this.state.regbW ^ this.state.regaF;
    this.state.regaF = this.state.regaF ^ 0xFFFFFFFF;
    this.state.regbH = this.state.regaI ^ this.state.regbH;
    this.state.regbH = this.state.regbH ^ this.state.regF;
    this.state.regbH = this.state.regbH ^ 0xFFFFFFFF;
    this.state.regah = this.state.regG & this.state.regah;
    this.state.regah = this.state.regcD ^ this.state.regah;
    this.state.regcd = this.state.regah ^ this.state.regcd;
    this.state.regP = this.state.regcd ^ this.state.regP;
    this.state.regak &= this.state.regG ^ 0xFFFFFFFF;
    this.state.regak = this.state.regcH ^ this.state.regak;
    this.state.regap = this.state.regak ^ this.state.regap;
    this.state.regq = this.state.regG & (this.state.regq ^ 0xFFFFFFFF);
    this.state.regq = this.state.regby ^ this.state.regq;
    // regci is first replaced with regq AND NOT regci, reading its old value, and then folded with
    // regbV. The result goes into regaG, and regci is reassigned again in the regbK block.
    this.state.regci = this.state.regq & (this.state.regci ^ 0xFFFFFFFF);
    this.state.regbV = this.state.regG & (this.state.regbV ^ 0xFFFFFFFF);
    this.state.regbV = this.state.regaC ^ this.state.regbV;
    this.state.regci = this.state.regbV ^ this.state.regci;
    this.state.regaG = this.state.regci ^ this.state.regaG;
    this.state.regaX = this.state.regaX & (this.state.regG ^ 0xFFFFFFFF);
    this.state.regaX = this.state.regat ^ this.state.regaX;
    this.state.regaX = this.state.regaX ^ this.state.regp;
    this.state.regaX = this.state.regaX ^ 0xFFFFFFFF;
    // regcp reads its own old value and regcE's before either is replaced, so this pair must run
    // before the regcE rewrite on the following step.
    this.state.regcp = this.state.regaj & this.state.regcp;
    this.state.regcp = this.state.regcE ^ this.state.regcp;
    this.state.regcE = this.state.regcp & (this.state.regp ^ 0xFFFFFFFF);
    this.state.regcE = this.state.regbG ^ this.state.regcE;
    this.state.regF = this.state.regcE & (this.state.regF ^ 0xFFFFFFFF);
    this.state.regcp = this.state.regp | this.state.regcp;
    this.state.regcp = this.state.regU ^ this.state.regcp;
    this.state.regF = this.state.regcp ^ this.state.regF;
    this.state.regaN = this.state.regF ^ this.state.regaN;
    // regbK absorbs regaN and drives the final block, combined mostly with regbs, regbe, regaP,
    // regu, regm, regcc and rege. Values this block leaves in fields become the starting values of
    // the next call.
    this.state.regbK = this.state.regaN ^ this.state.regbK;
    this.state.regaN = this.state.regbe & (this.state.regbK ^ 0xFFFFFFFF);
    this.state.regaR &= this.state.regbK ^ 0xFFFFFFFF;
    this.state.regaR = this.state.regu ^ this.state.regaR;
    this.state.regaR &= this.state.regbs;
    // regF is reused as regaP AND regbK only after the regaN fold above consumed its earlier
    // value.
    this.state.regF = this.state.regaP & this.state.regbK;
    this.state.regcp = this.state.regF & (this.state.regbs ^ 0xFFFFFFFF);
    this.state.regcp = this.state.regbe & this.state.regcp;
    this.state.regcp = this.state.regbC & (this.state.regcp ^ 0xFFFFFFFF);
    this.state.regU = this.state.regC & (this.state.regbK ^ 0xFFFFFFFF);
    this.state.regU = this.state.regu ^ this.state.regU;
    // regp becomes regbs OR regbK, regcE takes the bits of that value where regbe is clear, and
    // regp then widens to include regbe. Example: regbs 1000, regbK 0100, regbe 0010 give regp
    // 1100, regcE 1100, then regp 1110.
    this.state.regp = this.state.regbs | this.state.regbK;
    this.state.regcE = this.state.regp & (this.state.regbe ^ 0xFFFFFFFF);
    this.state.regp = this.state.regp | this.state.regbe;
    this.state.regbG = this.state.regu & (this.state.regbK ^ 0xFFFFFFFF);
    this.state.regbG = this.state.regar ^ this.state.regbG;
    this.state.regbG = this.state.regbs & (this.state.regbG ^ 0xFFFFFFFF);
    // regaj is recomputed only here, after every use of its value from the regaQ fold. It becomes
    // a mask chain over regm, regu, regbs, regcc and rege.
    this.state.regaj = this.state.regm & (this.state.regbK ^ 0xFFFFFFFF);
    this.state.regaj = this.state.regu ^ this.state.regaj;
    this.state.regaj = this.state.regbs | this.state.regaj;
    this.state.regaj = this.state.regcc ^ this.state.regaj;
    this.state.regaj = this.state.rege & (this.state.regaj ^ 0xFFFFFFFF);
    this.state.regat = this.state.regbK | this.state.regu;
    this.state.regat = this.state.regcc ^ this.state.regat;
    this.state.regci = this.state.regat & (this.state.regbs ^ 0xFFFFFFFF);
    this.state.regci = this.state.regU ^ this.state.regci;
    this.state.regaR = this.state.regat ^ this.state.regaR;
    this.state.regaj = this.state.regaR ^ this.state.regaj;
    // regaR is reused as regaP AND NOT regbK, feeding regat and regU. It is then folded with regbs
    // and regbe, which leaves regaR as that three-way XOR at the end of the call.
    this.state.regaR = this.state.regaP & (this.state.regbK ^ 0xFFFFFFFF);
    this.state.regat = this.state.regaR & (this.state.regbs ^ 0xFFFFFFFF);
    this.state.regat = this.state.regF ^ this.state.regat;
    this.state.regaN = this.state.regat ^ this.state.regaN;
    this.state.regat = this.state.regbe & this.state.regaR;
    this.state.regU = this.state.regaR & (this.state.regbs ^ 0xFFFFFFFF);
    // regcC still holds regbe AND NOT regaP from the regbr block. Here it absorbs regU, is masked
    // by regbC and regam, and keeps the result into the next call.
    this.state.regcC = this.state.regU ^ this.state.regcC;
    this.state.regcC = this.state.regbC & this.state.regcC;
    this.state.regcC = this.state.regcE ^ this.state.regcC;
    this.state.regcC = this.state.regcC & (this.state.regam ^ 0xFFFFFFFF);
    this.state.regaR = this.state.regaR ^ this.state.regbs;
    this.state.regaR = this.state.regaR ^ this.state.regbe;
    this.state.regcE = this.state.regbK | this.state.regcc;
    this.state.regcE = this.state.regu ^ this.state.regcE;
    this.state.regU = this.state.regbK | this.state.regu;
    this.state.regU = this.state.regK ^ this.state.regU;
    this.state.regU &= this.state.regbs ^ 0xFFFFFFFF;
    this.state.regbV = this.state.regbK | this.state.regm;
    this.state.regbV = this.state.regu ^ this.state.regbV;
    this.state.regbV = this.state.regbs & (this.state.regbV ^ 0xFFFFFFFF);
    this.state.regbV = this.state.regcc ^ this.state.regbV;
    this.state.regbV = this.state.rege & this.state.regbV;
    this.state.regaC = this.state.regbK & (this.state.regbs ^ 0xFFFFFFFF);
    this.state.regaC = this.state.regF ^ this.state.regaC;
    // regK is cleared where regbK is set, ORed with regbs and folded with regcE, which at this
    // point is regu XOR (regbK OR regcc), set just above.
    this.state.regK = this.state.regK & (this.state.regbK ^ 0xFFFFFFFF);
    this.state.regK = this.state.regbs | this.state.regK;
    this.state.regK = this.state.regcE ^ this.state.regK;
    this.state.regbV = this.state.regK ^ this.state.regbV;
    this.state.regcc = this.state.regbK | this.state.regcc;
    this.state.regcc = this.state.regm ^ this.state.regcc;
    this.state.regU = this.state.regcc ^ this.state.regU;
    this.state.regU = this.state.rege & this.state.regU;
    this.state.regU = this.state.regci ^ this.state.regU;
    // regU now holds the regcc chain masked by rege and folded with regci. regci and regU are then
    // each combined with regbu and regaj, and the two results are folded into regl and regaT.
    this.state.regci = this.state.regU & this.state.regbu;
    this.state.regci = this.state.regaj ^ this.state.regci;
    this.state.regl = this.state.regci ^ this.state.regl;
    this.state.regU = this.state.regbu | this.state.regU;
    this.state.regU = this.state.regaj ^ this.state.regU;
    this.state.regaT = this.state.regU ^ this.state.regaT;
    this.state.regbG = this.state.regcc ^ this.state.regbG;
    this.state.regbG = this.state.rege & (this.state.regbG ^ 0xFFFFFFFF);
    // The last two steps leave regcc as regbs OR regbK and regU as NOT regbK. No later step in
    // this call reads them; the next call reads regU in its first few steps and regcc in the regj
    // block.
    this.state.regcc = this.state.regbs | this.state.regbK;
    this.state.regU = this.state.regbK ^ 0xFFFFFFFF;
  }
}
